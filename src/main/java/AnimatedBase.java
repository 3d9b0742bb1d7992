/*
 * Tracks playback of one animation on an ImageBank. setAnimation rewinds the two-slot cursor,
 * advance has the bank step it, and drawFrame hands drawing straight to the bank.
 */
import javax.microedition.lcdui.Graphics;

/** An animation cursor on one sheet. */
public class AnimatedBase {
    public ImageBank bank;
    public short animId = -1;
    public short frameIndex;
    public int direction;
    private final short[] cursor = new short[2];

    public AnimatedBase(ImageBank bank) {
        this.bank = bank;
    }

    public final void setAnimation(int id) {
        animId = (short) id;
        cursor[0] = cursor[1] = 0;
        frameIndex = 0;
    }

    public final void advance() {
        bank.advanceFrame(animId, cursor);
        // Mirrors the bank's key frame into frameIndex so callers need not read the cursor.
        frameIndex = cursor[0];
    }

    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip, int[] shade) {
        bank.draw(g, anim, frame, x, y, flip, shade);
    }
}
