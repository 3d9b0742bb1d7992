/**
 * 可增长的对象数组，删除元素时同步修正所属 ScrollList 的视口
 */
public final class ItemList {
    /**
     * Only slots 0..size-1 are live; later slots are kept null.
     */
    public Object[] data;
    public int size;
    /**
     * Growth per resize; zero or negative makes the array double instead.
     */
    public int growStep;
    private final ScrollList owner;

    public ItemList(ScrollList parent, int capacity) {
        owner = parent;
        data = new Object[capacity];
        growStep = 10;
    }

    public ItemList(ScrollList parent) {
        this(parent, 25);
    }

    /**
     * Grows only when needed exceeds capacity, e.g. 25 with step 10 becomes 35, or needed itself
     * if that is larger.
     */
    private void ensureCapacity(int needed) {
        int currentCapacity = data.length;
        if (needed > currentCapacity) {
            Object[] oldData = data;
            int newCapacity;
            if (growStep > 0) {
                newCapacity = currentCapacity + growStep;
            } else {
                newCapacity = currentCapacity * 2;
            }
            if (newCapacity < needed) {
                newCapacity = needed;
            }
            data = new Object[newCapacity];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    public final void add(Object item) {
        ensureCapacity(size + 1);
        data[size++] = item;
    }

    private void removeIndex(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        int remaining = size - index - 1;
        if (remaining > 0) {
            System.arraycopy(data, index + 1, data, index, remaining);
        }
        size--;
        // After shrinking, if the owner's selection top + cursor points at or past the end, its
        // viewport scrolls up one row if it can, otherwise the cursor moves up; e.g. top 0, cursor
        // 4, size 5 to 4 moves the cursor to 3.
        if (ScrollList.getCursor(owner) + ScrollList.getTop(owner) >= size) {
            if (ScrollList.getTop(owner) > 0) {
                ScrollList.decTop(owner);
            } else {
                ScrollList.decCursor(owner);
            }
        }
        // Clears the vacated last slot so the removed reference is not held.
        data[size] = null;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            data[i] = null;
        }
        size = 0;
    }

    public final Object get(int index) {
        // Only the upper bound is checked; a negative index fails in the array access itself.
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        return data[index];
    }

    public static final void removeAt(ItemList list, int index) {
        list.removeIndex(index);
    }
}
