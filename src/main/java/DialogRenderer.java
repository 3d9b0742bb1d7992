/*
 * Draws text into rectangles given as [x, y, width, height]. wrap splits at each '&' and breaks
 * each piece to the width, and drawScrolling draws those lines clipped to the rectangle.
 * drawInRect and drawDialog build such rectangles and call it; drawDialog also fills and outlines
 * the box and puts soft-key labels on its bottom corners.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Boxed and wrapped text; '&' breaks a line. */
public final class DialogRenderer {
    /**
     * 20 + 200 + 20 makes the box centred on the 240-pixel-wide screen.
     */
    private static final short[] DEFAULT_BOX = {20, 110, 200, 100};

    /** A point of rect by anchor; screen turns layout coordinates into screen ones. */
    public static short[] alignInRect(short[] rect, int anchor, boolean screen) {
        int x = rect[0] - (screen ? UiManager.offsetX : 0);
        int y = rect[1] - (screen ? UiManager.offsetY : 0);
        // Centre wins over right when both bits are set. For example, {10, 20, 100, 40} with
        // HCENTER|BOTTOM gives the point (60, 60).
        if ((anchor & Graphics.HCENTER) != 0) {
            x += rect[2] / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += rect[2];
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y += rect[3] / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += rect[3];
        }
        return new short[]{(short) x, (short) y};
    }

    private static Vector wrap(Graphics g, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Runs one past the end so the last piece is flushed too; a trailing or doubled '&' gives
        // an empty piece, which adds no line.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '&') {
                String part = text.substring(start, i);
                while (part.length() > 0) {
                    int n = part.length();
                    // Shrinks the piece one character at a time until it fits. n stops at 1, so a
                    // character wider than the box still makes a line and the loop always
                    // advances.
                    while (n > 1 && g.getFont().stringWidth(part.substring(0, n)) > width) {
                        n--;
                    }
                    lines.addElement(part.substring(0, n));
                    part = part.substring(n);
                }
                start = i + 1;
            }
        }
        return lines;
    }

    /** Wrapped text in rect (screen coordinates) moved down by offset; returns its height. */
    public static int drawScrolling(Graphics g, String text, int offset, short[] rect, int anchor, int color, int shadow) {
        Vector lines = wrap(g, text, rect[2]);
        int lineHeight = g.getFont().getHeight();
        int x = (anchor & Graphics.HCENTER) != 0 ? rect[0] + rect[2] / 2
                : (anchor & Graphics.RIGHT) != 0 ? rect[0] + rect[2] : rect[0];
        int align = Graphics.TOP | (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT));
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (int i = 0; i < lines.size(); i++) {
            TextRenderer.drawOutlinedText(g, (String) lines.elementAt(i), x, rect[1] + offset + i * lineHeight,
                    align == Graphics.TOP ? Graphics.TOP | Graphics.LEFT : align, color, shadow);
        }
        g.setClip(0, 0, 240, 320);
        // Counts every wrapped line, including those the clip hides.
        return lines.size() * lineHeight;
    }

    public static void drawInRect(Graphics g, String text, Rect rect, int color, int shadow) {
        drawScrolling(g, text, 0, new short[]{(short) rect.x, (short) rect.y, (short) rect.width, (short) rect.height},
                Graphics.TOP | Graphics.LEFT, color, shadow);
    }

    /** A box (rect, or the middle of the screen) with the text and the soft key labels. */
    public static void drawDialog(Graphics g, short[] rect, int anchor, int color, String text, String left, String right) {
        short[] box = rect != null ? rect : DEFAULT_BOX;
        g.setColor(0x202048);
        g.fillRect(box[0], box[1], box[2], box[3]);
        g.setColor(color);
        // Width and height minus 1 keep the outline on the filled area, since drawRect covers one
        // pixel more each way.
        g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
        int lineHeight = g.getFont().getHeight();
        // The text is inset 6 pixels on each side and stops one line's height early at the bottom,
        // leaving room for the soft-key labels.
        drawScrolling(g, text, 0, new short[]{(short) (box[0] + 6), (short) (box[1] + 6), (short) (box[2] - 12),
                (short) (box[3] - lineHeight - 12)}, anchor, 0xffffff, -1);
        if (left != null) {
            TextRenderer.drawText(g, left, box[0] + 6, box[1] + box[3] - 4, Graphics.BOTTOM | Graphics.LEFT, color);
        }
        if (right != null) {
            TextRenderer.drawText(g, right, box[0] + box[2] - 6, box[1] + box[3] - 4, Graphics.BOTTOM | Graphics.RIGHT, color);
        }
    }
}
