import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Text from a glyph strip image. */
public final class TextDrawer {
    public static void drawText(Graphics g, Image strip, String text, short x, short y, int anchor, int step, boolean unused) {
        Collision.drawNumber(g, strip, text, x, y, anchor, step);
    }
}
