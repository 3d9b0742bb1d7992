/**
 * An item. kind 0 is worn-type (weapons, armour, accessories), kind 1 a bag item (potions,
 * stones). values, which the save keeps, is [0] kind, [1] table id, [2] count, [3] id, [4] forge
 * level; info is the same array.
 */
public final class Equipment {
    public static final int MAX_LEVEL = 10;
    // Success rate by the level forged to.
    private static final int[] RATES = {100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30};

    private static final String[][] NAMES = {
        {"木剑", "布甲", "铜戒指", "铁剑", "皮甲", "银戒指", "钢剑", "锁子甲", "金戒指", "屠龙刀", "新手剑", "玉佩"},
        {"小红药", "小蓝药", "大红药", "大蓝药", "利矛石", "坚盾石", "暴击石", "兽皮", "骨头", "羽毛", "南瓜子", "狼牙"}
    };
    private static final String[][] DESCRIPTIONS = {
        {"普通的木剑", "粗布做的衣服", "铜做的戒指", "锋利的铁剑", "结实的皮甲", "闪亮的银戒指",
            "精钢打造的剑", "铁环编成的甲", "贵重的金戒指", "传说中的宝刀", "新手用的剑", "温润的玉佩"},
        {"恢复100生命", "恢复100法力", "恢复300生命", "恢复300法力", "用于锻造武器", "用于锻造护甲",
            "用于锻造饰品", "怪物的皮", "怪物的骨头", "鸟的羽毛", "南瓜的种子", "狼的牙齿"}
    };
    // Per table id: type, icon, level needed, price, forging stone's table id.
    private static final short[][][] ATTRIBUTES = {
        {{0, 0, 1, 100, 4}, {1, 1, 1, 80, 5}, {4, 2, 1, 120, 6}, {0, 3, 3, 300, 4}, {1, 4, 3, 260, 5},
            {4, 5, 3, 320, 6}, {0, 6, 5, 800, 4}, {1, 7, 5, 700, 5}, {4, 8, 5, 900, 6},
            {0, 9, 30, 5000, 4}, {0, 10, 1, 50, 4}, {4, 11, 2, 400, 6}},
        {{0, 12, 1, 20, 0}, {0, 13, 1, 20, 1}, {0, 14, 1, 60, 2}, {0, 15, 1, 60, 3}, {4, 16, 1, 200, 4},
            {4, 17, 1, 200, 5}, {4, 18, 1, 200, 6}, {4, 19, 1, 10, 7}, {4, 20, 1, 8, 8}, {4, 21, 1, 6, 9},
            {4, 22, 1, 0, 10}, {4, 23, 1, 12, 11}}
    };
    // Per table id: the bonuses at level 0, by index 1 hp, 2 max hp, 3 mana, 4 max mana, 5 attack,
    // 6 defence, 9 crit.
    private static final short[][][] BONUSES = {
        {{0, 0, 0, 0, 0, 10, 0, 0, 0, 0}, {0, 0, 20, 0, 0, 0, 5, 0, 0, 0}, {0, 0, 0, 0, 20, 0, 0, 0, 0, 2},
            {0, 0, 0, 0, 0, 25, 0, 0, 0, 0}, {0, 0, 50, 0, 0, 0, 12, 0, 0, 0}, {0, 0, 0, 0, 50, 0, 0, 0, 0, 4},
            {0, 0, 0, 0, 0, 50, 0, 0, 0, 1}, {0, 0, 100, 0, 0, 0, 25, 0, 0, 0}, {0, 0, 50, 0, 80, 0, 0, 0, 0, 6},
            {0, 0, 0, 0, 0, 200, 0, 0, 0, 10}, {0, 0, 0, 0, 0, 5, 0, 0, 0, 0}, {0, 0, 30, 0, 30, 0, 5, 0, 0, 3}},
        {{0, 100, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 0}, {0, 300, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 300, 0, 0, 0, 0, 0, 0}, new short[10], new short[10], new short[10], new short[10],
            new short[10], new short[10], new short[10], new short[10]}
    };

    public short[] values;
    public short[] info;

    public Equipment() {
        values = info = new short[5];
    }

    public static Equipment create(short kind, short tableId) {
        Equipment item = new Equipment();
        item.values[0] = kind;
        item.values[1] = tableId;
        // Bag items are keyed by their table id with bit 0x1000 set.
        if (kind == 1) {
            item.values[3] = (short) (0x1000 | tableId);
        }
        return item;
    }

    /** Every priced item of a kind, as the shop offers them. */
    public static Equipment[] listOf(byte action, byte kind) {
        int count = 0;
        for (short i = 0; i < ATTRIBUTES[kind].length; i++) {
            if (ATTRIBUTES[kind][i][3] > 0) {
                count++;
            }
        }
        Equipment[] list = new Equipment[count];
        for (short i = 0, n = 0; i < ATTRIBUTES[kind].length; i++) {
            if (ATTRIBUTES[kind][i][3] > 0) {
                list[n++] = create(kind, i);
            }
        }
        return list;
    }

    public static boolean isSameItem(Equipment a, Equipment b) {
        return a.values[0] == b.values[0] && a.values[1] == b.values[1];
    }

    /** Links info to values again after values was replaced. */
    public void refresh() {
        info = values;
    }

    public int getId() {
        return values[3];
    }

    public void setId(int id) {
        values[3] = (short) id;
    }

    public String getName() {
        return NAMES[values[0]][values[1]] + (getLevel() > 0 ? "+" + getLevel() : "");
    }

    public String getDescription() {
        return DESCRIPTIONS[values[0]][values[1]];
    }

    public short getAttribute(int index) {
        return ATTRIBUTES[values[0]][values[1]][index];
    }

    public short getType() {
        return getAttribute(0);
    }

    public int getIconId() {
        return getAttribute(1);
    }

    public int getPrice() {
        return getAttribute(3);
    }

    /** The table id that keys this item in the bag; for worn items, their forging stone's. */
    public int getTypeId() {
        return getAttribute(4);
    }

    public int getLevel() {
        return values[4];
    }

    public int getCount() {
        return info[2];
    }

    /** Bonuses at a forge level: each level adds a fifth of the level-0 value. */
    public short[] getLevelStats(int level) {
        short[] base = BONUSES[values[0]][values[1]];
        short[] stats = new short[base.length];
        for (int i = 0; i < base.length; i++) {
            stats[i] = (short) (base[i] + base[i] * level / 5);
        }
        return stats;
    }

    public short[] getBonuses() {
        return getLevelStats(values[4]);
    }

    public boolean isSlotFull() {
        return getLevel() >= MAX_LEVEL;
    }

    public int getStoneCost(int level) {
        return level;
    }

    public int getSuccessRate(int level) {
        return RATES[level];
    }

    public void levelUp() {
        values[4]++;
    }

    public void levelDown() {
        if (values[4] > 0) {
            values[4]--;
        }
    }
}
