/*
 * Loads form layout data and UI animations once, then draws layout cells as animated sprites or
 * text. The constructor reads the cell tables from uiform.bin and loads the animation bank, after
 * which the static helpers look up cells by group and index. Every sprite draw goes through one
 * shared AnimPlayer, so each call moves it and may switch its animation. Two scroll modes keep
 * their own static state: one is keyed by a context id passed in each call, the other by the id
 * set through setTextId.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class UiManager {
    private static ImageBank loader;
    public static ImageBank[] animations = new ImageBank[20];
    public static Frame[] animGroups = new Frame[20];
    public static String[] names;
    public static short[][][] cells;
    public static short[][] cellData;

    private static AnimPlayer uiSprite;
    public static short currentAnimId;
    public static short animIdCache;

    public static int offsetX;
    public static int offsetY;

    public static int currentTextId;
    public static int scrollPos;
    public static long scrollResetTime;
    public static long scrollPauseMs = 1500L;

    public static int scrollOffset = 0;
    public static int lastScrollKey = 0;
    public static int scrollIntervalMs = 1200;
    public static long scrollStartTime;

    public UiManager() {
        loadBinary("/bin/uiform.bin");
        initUi();
        // Drawing subtracts these offsets, so with -32 and -56 every cell lands 32 pixels right of
        // and 56 pixels below its stored position.
        offsetX = -32;
        offsetY = -56;
    }

    /**
     * The resource is read from the classpath through String's class; names must be read before
     * cells because the stream holds them in that order.
     */
    public static final void loadBinary(String path) {
        DataInputStream input = null;
        try {
            input = new DataInputStream("".getClass().getResourceAsStream(path));
            readNames(input);
            readCells(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure from closing, including when the stream was never opened, is absorbed by
            // the inner catch.
            try {
                input.close();
            } catch (Exception closed) {
            }
        }
    }

    /**
     * Each entry is a short count, that many shorts, then a UTF string; names and cellData share
     * the same index.
     */
    private static void readNames(DataInputStream input) throws IOException {
        short count = input.readShort();
        names = new String[count];
        cellData = new short[count][];
        for (int i = 0; i < count; i++) {
            short size = input.readShort();
            cellData[i] = new short[size];
            for (int j = 0; j < size; j++) {
                cellData[i][j] = input.readShort();
            }
            names[i] = input.readUTF();
        }
    }

    /**
     * Each group holds a short record count followed by records of exactly 18 shorts.
     */
    private static void readCells(DataInputStream input) throws IOException {
        short count = input.readShort();
        cells = new short[count][][];
        for (int i = 0; i < count; i++) {
            short len = input.readShort(); // This is the size of the inner array
            cells[i] = new short[len][];
            for (int j = 0; j < len; j++) {
                cells[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    cells[i][j][k] = input.readShort();
                }
            }
        }
    }

    public static final void initUi() {
        // The null check makes loading happen only on the first call, and the shared sprite is
        // created here, so this must run before any draw method.
        if (animations[0] == null) {
            loader = new ImageBank();
            int[] ids = {0};
            ImageBank.loadAll("/bin/uires.bin", ids, animations, animGroups);
            uiSprite = new AnimPlayer(animations[0], 0, 0, 0);
        }
    }

    public static final short getCellX(int type, int index) {
        return cells[type][index][2];
    }

    public static final short getCellY(int type, int index) {
        return cells[type][index][3];
    }

    public static final void setCellX(int type, int index, short val) {
        cells[type][index][2] = val;
    }

    public static final void setCellY(int type, int index, short val) {
        cells[type][index][3] = val;
    }

    /**
     * Slots 9 to 12 are copied into a fresh array, so callers such as getScreenRect can change it
     * without touching the stored cell.
     */
    public static final short[] getCellRect(int type, int index) {
        short[] rect = new short[4];
        System.arraycopy(cells[type][index], 9, rect, 0, 4);
        return rect;
    }

    public static final short[] getScreenRect(int type, int index, boolean applyOffset) {
        short[] rect = getCellRect(type, index);
        if (applyOffset) {
            rect[0] -= offsetX;
            rect[1] -= offsetY;
        }
        return rect;
    }

    public static final short getCellType(int type, int index) {
        return (short) Game.resolveId(cells[type][index][13]);
    }

    public static final int getCellMode(int type, int index) {
        return cells[type][index][14];
    }

    public static final short getCellGroup(int type, int index) {
        return cells[type][index][15];
    }

    public static final short getCellOrder(int type, int index) {
        return cells[type][index][16];
    }

    public static final void drawCell(Graphics g, int type, int index) {
        // An index of -1 prints a message and draws nothing; otherwise the cell is drawn only when
        // its slot 2 value is zero or more.
        if (index == -1) {
            System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
            return;
        }
        if (getCellX(type, index) >= 0) {
            playCellAnim(type, index);
            drawAnim(g);
        }
    }

    /**
     * Uses slot 16 as the animation id and skips the cell when it is negative. For a rect of {10,
     * 20, 40, 16} with the default offsets, the sprite sits at 10 + 20 + 32 = 62 and 20 + 8 + 56 =
     * 84.
     */
    public static final void drawAnimCell(Graphics g, int type, int index, short[] terrain) {
        animIdCache = getCellOrder(type, index); // Read from index 16
        if (animIdCache < 0) return;

        short[] rect = getCellRect(type, index);
        int centerX = rect[0] + (rect[2] / 2) - offsetX;
        int centerY = rect[1] + (rect[3] / 2) - offsetY;

        uiSprite.posX = centerX;
        uiSprite.posY = centerY;

        // setAnimation is called only when the id differs, unlike playCellAnim, which calls it on
        // every use.
        if (uiSprite.animId != animIdCache) {
            uiSprite.setAnimation(animIdCache);
        }
        ImageBank.useFrames(animGroups);
        uiSprite.advance();
        uiSprite.drawSprite(g);
    }

    public static final void playCellAnim(int type, int index) {
        // The animation id comes from slot 3, the same value getCellY returns.
        animIdCache = getCellY(type, index);
        if (animIdCache < 0) {
            System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
            return;
        }

        short[] rect = getCellRect(type, index);
        int centerX = rect[0] + (rect[2] / 2) - offsetX;
        int centerY = rect[1] + (rect[3] / 2) - offsetY;

        uiSprite.posX = centerX;
        uiSprite.posY = centerY;
        uiSprite.setAnimation(animIdCache);
        ImageBank.useFrames(animGroups);
    }

    /**
     * Draws whatever the shared sprite was last set to, so playCellAnim must run first for the
     * intended cell.
     */
    public static final void drawAnim(Graphics g) {
        uiSprite.advance();
        uiSprite.drawSprite(g);
    }

    public static final void drawText(Graphics g, String text, int type, int index, int align, int color, int shadow) {
        short[] rect = getCellRect(type, index);
        short[] coords = DialogRenderer.alignInRect(rect, align, true);

        TextRenderer.drawOutlinedText(g, text, coords[0], coords[1], align, color, shadow);
    }

    public static final void drawTextScroll(Graphics g, String text, int type, int index, int align, int color, int shadow, int contextId) {
        short[] rect = getCellRect(type, index);
        // Slot 14 picks the style: 0 wraps text in the offset rect, 1 scrolls it vertically, and
        // any other value draws one aligned line.
        switch (getCellMode(type, index)) {
            case 0:
                DialogRenderer.drawInRect(g, text, new Rect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]), color, shadow);
                return;
            case 1:
                // A new contextId restarts the scroll from the top and restarts the wait timer.
                if (lastScrollKey != contextId) {
                    scrollOffset = 0;
                    lastScrollKey = contextId;
                    scrollStartTime = System.currentTimeMillis();
                }

                short drawX = (short) (rect[0] - offsetX);
                short drawY = (short) (rect[1] - offsetY);
                short[] textRect = {drawX, drawY, rect[2], rect[3]};

                int textHeight = DialogRenderer.drawScrolling(g, text, scrollOffset, textRect, align, color, -1);

                // After the interval, the text moves up one pixel per call, but only when its
                // height exceeds the cell height.
                if (System.currentTimeMillis() - scrollStartTime >= scrollIntervalMs && textHeight > rect[3]) {
                    scrollOffset--;
                }
                // Once the text has fully left the top, the offset jumps to the cell height so it
                // re-enters from the bottom edge.
                if (-scrollOffset > textHeight) {
                    scrollOffset = rect[3];
                }
                return;
            default:
                drawText(g, text, type, index, align, color, shadow);
                return;
        }
    }

    public static final void drawScrollText(Graphics g, String text, Rect rect, int color, int shadow, int contextId) {
        if (text == null || text.length() == 0) return;

        // Scrolling needs three things: the caller's id matches the one from setTextId, the pause
        // has passed since that id was set, and the length times one glyph's width exceeds the
        // rect width.
        boolean shouldScroll = (contextId == currentTextId) &&
                (System.currentTimeMillis() - scrollResetTime >= scrollPauseMs) &&
                ((text.length() * g.getFont().stringWidth("\u5bbd")) > rect.width);

        int offset = shouldScroll ? scrollPos : 0;

        // The clip is 3 pixels narrower than the rect; anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.setClip(rect.x, rect.y, rect.width - 3, rect.height);
        TextRenderer.drawOutlinedText(g, text, rect.x - offset, rect.y, 20, color, shadow);

        if (shouldScroll) {
            // Moves 3 pixels left per call; past the text width minus 8, the position becomes
            // -width so the text comes back in from the right edge.
            scrollPos += 3;
            if (scrollPos > g.getFont().stringWidth(text) - 8) {
                scrollPos = (short) (-rect.width);
            }
        }
    }

    public static final void setTextId(int id) {
        // Setting the same id again keeps the running scroll; a new id resets it to the start and
        // restarts the pause.
        if (currentTextId != id) {
            currentTextId = id;
            scrollPos = 0;
            scrollResetTime = System.currentTimeMillis();
        }
    }
}
