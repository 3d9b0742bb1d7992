/*
 * Plays one sprite animation from Game.sheets[effectId] for a set number of loops. Each render
 * call whose tick equals triggerTick asks the sheet to advance the pos cursor for the current
 * frame and then draws step pos[0]. A loop is counted whenever the cursor has come back to (0,0).
 * followCamera chooses where it is drawn: at the world x,y minus the camera, or at the caller's
 * dx,dy plus the offsets. reinit refills the same object for reuse and, like the constructor,
 * clears the cursor through reset.
 */
import javax.microedition.lcdui.Graphics;

/**
 * pos is the animation cursor that ImageBank.advanceFrame fills. A cursor of (0,0) marks the
 * start or the end of a loop.
 */
public final class AnimationEffect {
    public short[] pos;
    public short effectId;
    public short frame;
    public int x;
    public int y;
    public boolean followCamera;
    public int triggerTick;
    public int offsetX;
    public int offsetY;
    /**
     * Loops left to play. At 0, render reports completion at once. A negative value never reaches
     * 0 through the decrement, so such an effect keeps repeating.
     */
    public int remaining;

    /**
     * The field defaults are overwritten by the arguments, and reset puts the cursor at (0,0) so
     * the first advance starts at a loop boundary.
     */
    public AnimationEffect(final short effectId, final short frame, final int x, final int y, final int offsetX, final int offsetY, final boolean followCamera, final int remaining, final int triggerTick) {
        this.pos = new short[2];
        this.effectId = 0;
        this.frame = 0;
        this.x = -100;
        this.y = -100;
        this.triggerTick = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.effectId = effectId;
        this.frame = frame;
        this.reset();
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.followCamera = followCamera;
        this.remaining = remaining;
        this.triggerTick = triggerTick;
    }

    /**
     * Returns true once the effect is done. A call with any other tick changes nothing and returns
     * false.
     */
    public final boolean render(final Graphics g, final int dx, final int dy, final int tick) {
        boolean b = false;
        if (this.remaining == 0) {
            b = true;
        }
        else {
            if (this.triggerTick == tick) {
                this.updateFrame();
                ImageBank spriteSheet = null;
                try {
                    spriteSheet = Game.sheets[this.effectId];
                    if (this.followCamera) {
                        // 世界坐标，减去镜头位置
                        spriteSheet.drawFrame(g, this.frame, this.pos[0], this.x - Game.cameraX, this.y - Game.cameraY, false);
                    }
                    else {
                        spriteSheet.drawFrame(g, this.frame, this.pos[0], dx + this.offsetX, dy + this.offsetY, false);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This check runs after the advance, so a loop counts only when the sheet has just
                // put the cursor back to (0,0). With remaining 2, the second such return yields
                // true. A drawing failure is only printed and still lets the loop count.
                if (this.isFinished() && --this.remaining == 0) {
                    b = true;
                }
            }
        }
        return b;
    }

    public final void reset() {
        this.clearOffsets();
    }

    public final void clearOffsets() {
        this.pos[0] = (this.pos[1] = 0);
    }

    public final boolean isFinished() {
        return this.pos[0] == 0 && this.pos[1] == 0;
    }

    public final void updateFrame() {
        final ImageBank spriteSheet = Game.sheets[this.effectId];
        spriteSheet.advanceFrame(this.frame, this.pos);
    }

    public final void reinit(final short effectId, final short frame, final int x, final int y, final boolean followCamera, final int remaining) {
        this.effectId = effectId;
        this.frame = frame;
        this.reset();
        this.x = x;
        this.y = y;
        this.followCamera = followCamera;
        this.remaining = remaining;
    }
}
