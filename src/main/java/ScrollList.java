/*
 * Holds one shared, scrollable list of equipment whose selection is the page offset top plus the
 * in-page cursor. The category picks both the page height from rowsPerCategory and how load fills
 * the ItemList, either from the first hero's tables or from ForgeScreen. setCategory stores the
 * old category's top and cursor, resets or restores them for the new one, then calls load, which
 * ends with clampTop to pull the selection back inside the new contents. navigate moves the
 * selection on the up and down keys with wrap-around, and ItemList removals adjust top and cursor
 * through the static accessors at the end.
 */
import java.util.Enumeration;

/**
 * 装备列表滚动显示
 * <p>
 * 管理列表的视口偏移与光标位置，并按分类加载列表数据
 */
public final class ScrollList {
    /**
     * Single shared instance; the constructor is private.
     */
    public static ScrollList instance = new ScrollList();

    /** 装备分类标识 */
    private int category;

    /** 视口偏移量(第一条可见项索引) */
    public int top;
    /** 光标在视口内的位置(0-based) */
    public int cursor;

    /** 装备数据容器 */
    private ItemList items = new ItemList(this);

    /** 各分类的可见行数 */
    private static final byte[] rowsPerCategory = {3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 3, 4};

    /** 保存各分类的上次滚动位置: byte[category][top, cursor] */
    private static byte[][] savedPositions = new byte[13][2];

    private ScrollList() {}

    /**
     * 上下键导航列表
     * <ul>
     *   <li>上移: 光标上移，视口顶部时滚动，列表顶部时跳至底部</li>
     *   <li>下移: 光标下移，视口底部时滚动，列表底部时跳至顶部</li>
     * </ul>
     *
     * @param downKey 下移键码
     * @param upKey 上移键码
     * @return true 表示列表状态已变化
     */
    public final boolean navigate(int downKey, int upKey) {
        // The old values are kept only to report whether anything moved.
        int savedTop = top;
        int savedCursor = cursor;

        // The up key is tested first, so it wins when both keys are pressed.
        if (KeyState.isPressedKey(upKey)) {
            // === UP 箭头 ===
            if (cursor > 0) {
                cursor--;
            } else if (top > 0) {
                // 已在视口顶部,向上滚动
                top--;
            } else {
                // 列表顶部,循环到底部
                top = Math.max(items.size - rowsPerCategory[category], 0);
                // Wrapping from the first item shows the last full page with the cursor on the
                // last item, e.g. 10 items and 4 rows give top 6, cursor 3; an empty list gives
                // top 0, cursor -1.
                cursor = items.size - top - 1;
            }
        } else if (KeyState.isPressedKey(downKey)) {
            // === DOWN 箭头 ===
            if (cursor >= rowsPerCategory[category] - 1 || cursor >= size() - 1) {
                // 已在视口/列表底部
                if (top < items.size - rowsPerCategory[category]) {
                    // 还有更多项,滚动视口
                    top++;
                } else {
                    // 列表底部,循环回到顶部
                    cursor = 0;
                    // With 10 items and 4 rows, top 6 and cursor 3 fail the scroll test (6 < 6)
                    // and wrap here to the first item.
                    top = 0;
                }
            } else {
                // Inside both the page and the list, only the cursor moves.
                cursor++;
            }
        }

        return (savedTop != top || savedCursor != cursor) ? true : false;
    }

    /**
     * 加载装备列表数据(填充items)
     * <p>
     * 根据当前 category 从英雄的装备表中收集匹配项:
     * <ul>
     *   <li>0: 以 attrs[27]/attrs[28]/attrs[31] 为键取出的三件装备</li>
     *   <li>1-4: equipment 中类型为 0/1/2/4 的装备,首项为空</li>
     *   <li>5: inventory 中类型为 0 的装备</li>
     *   <li>6: equipment 中的全部装备</li>
     *   <li>7-8: inventory 中类型为 4/1 的装备</li>
     *   <li>9-10: 按 ForgeScreen 待处理动作生成的列表(参数 0/1)</li>
     * </ul>
     */
    public final void load() {
        // The list is rebuilt from scratch each time; entry order follows the key enumeration of
        // the hero's tables.
        items.clear();
        Equipment item = null;
        Equipment[] forgeItems = null;
        Hero hero = Game.heroes[0];

        switch (category) {
            case 0:
                // vars 27, 28 and 31 become string keys, and each lookup result is added without a
                // check, so this category always has three rows.
                item = (Equipment) hero.itemsById.get(hero.vars[27] + "");
                items.add(item);
                item = (Equipment) hero.itemsById.get(hero.vars[28] + "");
                items.add(item);
                item = (Equipment) hero.itemsById.get(hero.vars[31] + "");
                items.add(item);
                break;

            case 1:
                // Categories 1 to 4 start with a null entry, so row 0 holds no equipment and
                // selectedItem returns null there.
                items.add(null);
                for (Enumeration keys = Game.heroes[0].itemsById.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsById.get(keys.nextElement());
                    if (item.getType() == 0 && accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 2:
                items.add(null);
                for (Enumeration keys = hero.itemsById.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsById.get(keys.nextElement());
                    if (item.getType() == 1 && accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 3:
                items.add(null);
                for (Enumeration keys = hero.itemsById.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsById.get(keys.nextElement());
                    if (item.getType() == 2 && accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 4:
                items.add(null);
                for (Enumeration keys = Game.heroes[0].itemsById.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsById.get(keys.nextElement());
                    if (item.getType() == 4 && accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 5:
                // Categories 5, 7 and 8 read itemsByKey instead of itemsById; 7 and 8 skip the
                // accepts test.
                for (Enumeration keys = Game.heroes[0].itemsByKey.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsByKey.get(keys.nextElement());
                    if (item.getType() == 0 && accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 6:
                for (Enumeration keys = Game.heroes[0].itemsById.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsById.get(keys.nextElement());
                    if (accepts(item)) {
                        items.add(item);
                    }
                }
                break;

            case 7:
                for (Enumeration keys = Game.heroes[0].itemsByKey.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsByKey.get(keys.nextElement());
                    if (item.getType() == 4) {
                        items.add(item);
                    }
                }
                break;

            case 8:
                for (Enumeration keys = Game.heroes[0].itemsByKey.keys(); keys.hasMoreElements();) {
                    item = (Equipment) hero.itemsByKey.get(keys.nextElement());
                    if (item.getType() == 1) {
                        items.add(item);
                    }
                }
                break;

            case 9:
                // Categories 9 and 10 copy the array Equipment.listOf builds for ForgeScreen's
                // pending action, with flag 0 or 1; 11, 12 and any other value leave the list
                // empty.
                forgeItems = Equipment.listOf(ForgeScreen.getPendingAction(), (byte) 0);
                for (int i = 0; i < forgeItems.length; i++) {
                    items.add(forgeItems[i]);
                }
                break;

            case 10:
                forgeItems = Equipment.listOf(ForgeScreen.getPendingAction(), (byte) 1);
                for (int i = 0; i < forgeItems.length; i++) {
                    items.add(forgeItems[i]);
                }
                break;

            default:
                break;
        }
        // Runs after every reload so a restored or old position cannot point past the new last
        // item.
        clampTop();
    }

    /**
     * 设置当前分类并重置或恢复滚动位置
     *
     * @param cat 新分类
     * @param shouldReset true=重置到顶部, false=恢复上次保存的位置
     */
    public final void setCategory(int cat, boolean shouldReset) {
        // 先保存当前分类的位置,再切换
        savedPositions[category][0] = (byte) top;
        // Positions are stored as bytes, so a top or cursor above 127 wraps when restored.
        savedPositions[category][1] = (byte) cursor;

        // cat must lie in 0..12, the index range of rowsPerCategory and savedPositions.
        category = (byte) cat;
        if (shouldReset) {
            top = 0;
            cursor = 0;
        } else {
            // 恢复目标分类上次的滚动位置
            top = savedPositions[category][0];
            // Every category starts with a saved position of 0, 0 until it has been left once.
            cursor = savedPositions[category][1];
        }
        // load runs after top and cursor are set, so its clampTop checks them against the new
        // contents.
        load();
    }

    /**
     * 修正 top 使其不越界
     */
    private void clampTop() {
        // When the selection is on or past the last item, it moves to the last item with the page
        // filled from the end; e.g. size 7, 4 rows, restored top 8 and cursor 2 become top 3 and
        // cursor 3.
        if (top + cursor >= items.size - 1) {
            top = Math.max(items.size - rowsPerCategory[category], 0);
            cursor = items.size - top - 1;
        }
    }

    /** 获取当前选中的装备 */
    public final Equipment selectedItem() {
        if (size() > 0) {
            // Rows can hold null entries from load, so the result can be null even when size is
            // positive.
            return (Equipment) items.get(top + cursor);
        }
        return null;
    }

    /** 获取当前选中的全局索引 */
    public final int selectedIndex() {
        // Index into the whole list, not into the visible page.
        return top + cursor;
    }

    /** 获取列表项总数 */
    public final int size() {
        return items.size;
    }

    /** 获取指定位置的装备 */
    public final Equipment itemAt(int index) {
        // Out-of-range indexes are logged and answered with null instead of throwing.
        if (index < 0 || index >= size()) {
            System.out.println("List.elementAt(index), index illgal,index = " + index);
            return null;
        }
        return (Equipment) items.get(index);
    }

    /** 获取每页行数 */
    public final int pageSize() {
        return rowsPerCategory[category];
    }

    /** 清空列表数据 */
    public final void clear() {
        items.clear();
    }

    /** 移除指定索引的项 */
    public final void removeItem(int index) {
        // ItemList also pulls top or cursor back when the removal leaves the selection past the
        // end.
        ItemList.removeAt(items, index);
    }

    /** 装备是否被当前列表接受(始终返回 true) */
    private boolean accepts(Equipment item) {
        // Always true, so every category's filtering rests on its type checks alone.
        return true;
    }

    /** 读取光标位置(供 ItemList 使用) */
    public static final int getCursor(ScrollList list) {
        return list.cursor;
    }

    /** 读取视口偏移(供 ItemList 使用) */
    public static final int getTop(ScrollList list) {
        return list.top;
    }

    /** 视口偏移减一,返回减之前的值 */
    public static final int decTop(ScrollList list) {
        // Post-decrement returns the value before the change; ItemList ignores the result, and
        // decCursor below works the same way.
        return list.top--;
    }

    /** 光标位置减一,返回减之前的值 */
    public static final int decCursor(ScrollList list) {
        return list.cursor--;
    }
}
