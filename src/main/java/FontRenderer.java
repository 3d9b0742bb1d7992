import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's own text drawing: type 1 outlines the text on all eight sides. Off unless enabled. */
public final class FontRenderer {
    public static boolean enabled = false;
    public static int charWidth = Font.getDefaultFont().charWidth('\u5bbd');

    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor, byte type) {
        if (type == 1) {
            g.setColor(outlineColor);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx != 0 || dy != 0) {
                        g.drawString(text, x + dx, y + dy, anchor);
                    }
                }
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
