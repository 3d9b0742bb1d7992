import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: images, rectangles [left, top, right, bottom], random numbers, short arrays and
 * bitmap numbers.
 */
public final class Collision {
    private static final Random random = new Random();
    private static final String GLYPHS = "0123456789/+-";

    public static Image loadImage(String name, boolean ui) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (IOException e) {
            System.out.println("image missing: " + name);
            return null;
        }
    }

    public static boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean contains(int x, int y, short[] rect) {
        return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
    }

    public static void offset(short[] rect, int x, int y) {
        rect[0] += x;
        rect[2] += x;
        rect[1] += y;
        rect[3] += y;
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /** from to to, both included. */
    public static int randomInt(int from, int to) {
        return from + randomInt(to - from + 1);
    }

    /** True p times in of. */
    public static boolean chance(int p, int of) {
        return randomInt(of) < p;
    }

    public static int sqrt(int n) {
        int root = 0;
        while ((root + 1) * (root + 1) <= n) {
            root++;
        }
        return root;
    }

    public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** Draws text from a strip of the glyphs 0-9 / + -, step pixels apart; other characters leave a gap. */
    public static void drawNumber(Graphics g, Image strip, String text, int x, int y, int anchor, int step) {
        int w = strip.getWidth() / GLYPHS.length();
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(strip, glyph * w, 0, w, strip.getHeight(), 0, x + i * step, y, anchor);
            }
        }
    }

    /** Fills with an ARGB colour, blending by its alpha. */
    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    /** A trigger holds when its id is 0 or below, or when its saved variable is set. */
    public static boolean checkTrigger(int id) {
        return id <= 0 || Game.systemVariates[id] != 0;
    }
}
