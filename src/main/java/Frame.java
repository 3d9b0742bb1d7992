import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A sheet's image and its frame rectangles: source x, y, w, h and the draw offset ox, oy. */
public final class Frame {
    public Image image;
    public short[][] rects;

    public void draw(Graphics g, int frame, int x, int y, boolean flip) {
        short[] r = rects[frame];
        int left = flip ? x - r[4] - r[2] : x + r[4];
        g.drawRegion(image, r[0], r[1], r[2], r[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                left, y + r[5], Graphics.TOP | Graphics.LEFT);
    }
}
