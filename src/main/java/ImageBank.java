import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet's animations. Each key frame holds: frame, duration (0 holds it for good), active,
 * attack level, frame type, reaction, body rect and attack rect. Frames are drawn from the table
 * useFrames set.
 */
public final class ImageBank {
    private static Frame[] current;

    public int id;
    public short[] steps;
    public short[][][] keys;

    /**
     * Reads every sheet of the file (image name, frames, animations) and keeps those whose index
     * is in ids.
     */
    public static void loadAll(String path, int[] ids, ImageBank[] banks, Frame[] frames) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            int count = in.readShort();
            for (int s = 0; s < count; s++) {
                String image = in.readUTF();
                Frame frame = new Frame();
                frame.rects = new short[in.readShort()][];
                for (int i = 0; i < frame.rects.length; i++) {
                    frame.rects[i] = readRow(in, 6);
                }
                ImageBank bank = new ImageBank();
                bank.id = s;
                int anims = in.readShort();
                bank.steps = new short[anims];
                bank.keys = new short[anims][][];
                for (int a = 0; a < anims; a++) {
                    bank.steps[a] = in.readShort();
                    bank.keys[a] = new short[in.readShort()][];
                    for (int k = 0; k < bank.keys[a].length; k++) {
                        bank.keys[a][k] = readRow(in, 14);
                    }
                }
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == s) {
                        frame.image = Image.createImage("/bin/" + image + ".png");
                        banks[s] = bank;
                        frames[s] = frame;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[] readRow(DataInputStream in, int n) throws java.io.IOException {
        short[] row = new short[n];
        for (int i = 0; i < n; i++) {
            row[i] = in.readShort();
        }
        return row;
    }

    public static void useFrames(Frame[] frames) {
        current = frames;
    }

    private short[] key(int anim, int frame) {
        return keys[anim][frame];
    }

    /**
     * Moves the cursor [key frame, tick] on by one tick. The first tick of an active key frame
     * waits for its owner to step it. A third cursor entry counts the loops completed.
     */
    public void advanceFrame(int anim, short[] cursor) {
        short[] key = key(anim, cursor[0]);
        if (key[1] == 0) {
            return;
        }
        if (cursor[1] > 0 || key[2] == 0) {
            cursor[1]++;
        }
        if (cursor[1] >= key[1]) {
            cursor[1] = 0;
            cursor[0] = (short) ((cursor[0] + 1) % keys[anim].length);
            if (cursor[0] == 0 && cursor.length > 2) {
                cursor[2]++;
            }
        }
    }

    public boolean isActiveFrame(int anim, int frame) {
        return key(anim, frame)[2] != 0;
    }

    public int getAttackLevel(int anim, int frame) {
        return key(anim, frame)[3];
    }

    public int getFrameType(int anim, int frame) {
        return key(anim, frame)[4];
    }

    public int getReaction(int anim, int frame) {
        return key(anim, frame)[5];
    }

    public int getStep(int anim) {
        return steps[anim];
    }

    /** A copy of the body (kind 1) or attack (kind 2) rect, relative to the actor's point. */
    public short[] getRect(byte kind, int anim, int frame) {
        short[] rect = new short[4];
        System.arraycopy(key(anim, frame), kind == 1 ? 6 : 10, rect, 0, 4);
        return rect;
    }

    public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        draw(g, anim, frame, x, y, flip, null);
    }

    /** Draws a key frame's image; shade is the actor's tint slot, which no sheet here uses. */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, int[] shade) {
        if (anim < 0 || anim >= keys.length || frame >= keys[anim].length) {
            return;
        }
        current[id].draw(g, key(anim, frame)[0], x, y, flip);
    }
}
