/** The missions: state 1..98 in progress, 99 done but not handed in; value is the saved progress. */
public final class ItemTable {
    public static ItemTable[] entries = {
        new ItemTable("消灭南瓜", "村长说南瓜怪在东边作乱，&去消灭它们。", 1, 5),
        new ItemTable("收集兽皮", "猎人需要兽皮做衣服，&打败怪物收集兽皮。", 1, 3),
        new ItemTable("击败首领", "传说森林深处有强大的首领。", 0, 1),
        new ItemTable("寻找玉佩", "找回村长丢失的玉佩。", 99, 1)
    };

    public String name;
    public String description;
    public int state;
    public short value;
    public short goal;

    private ItemTable(String name, String description, int state, int goal) {
        this.name = name;
        this.description = description;
        this.state = state;
        this.goal = (short) goal;
    }
}
