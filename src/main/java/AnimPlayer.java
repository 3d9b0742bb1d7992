/*
 * Keeps a screen position for an AnimatedBase sprite and draws its current frame there, flipped
 * when direction is -1.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimPlayer extends AnimatedBase {
    public int posX;
    public int posY;

    public AnimPlayer(ImageBank bank, int x, int y, int initialId) {
        super(bank);
        this.posX = x;
        this.posY = y;
        setAnimation(initialId);
    }

    public final void drawSprite(Graphics g) {
        boolean flipMode = this.direction == -1;
        drawFrame(g, this.animId, this.frameIndex, this.posX, this.posY, flipMode, null);
    }
}
