/*
 * Keeps a list of straight-flying shots. spawnPreset and spawn both build them through add, which
 * gives an ownerless shot to the first hero. Each update moves every shot by its velocity and
 * drops it when it strikes an actionable enemy or object, outlives LIFE_TICKS or leaves the map
 * horizontally. paint then draws the rest relative to the camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Turret shots: each flies straight, hits the first enemy or breakable it meets, then is gone. */
public final class BulletFactory {
    // Per preset: animation on the effect sheet, speed in pixels a tick, damage bonus.
    private static final short[][] PRESETS = {{20, 12, 50}, {21, 9, 120}};
    /**
     * A shot is removed when its count passes 40, so it moves 41 times; at preset 0's speed of 12
     * that is 492 pixels.
     */
    private static final int LIFE_TICKS = 40;

    public static Vector bullets = new Vector();

    private static final class Bullet {
        int anim, sheet, x, y, height, vx, vy, power, ticks;
        Hero owner;
    }

    public static void spawnPreset(String name, int preset, boolean left, int x, int y, int height, Hero owner) {
        short[] p = PRESETS[preset];
        add(p[0], Game.effectImages, x, y, height, left ? -p[1] : p[1], 0, p[2], owner);
    }

    /** A shot of an actor's own sheet; damage, when not -1, replaces power as its bonus. */
    public static void spawn(String name, int anim, int sheet, int frames, int life, int x, int y, int height,
                             int vx, int vy, int range, int damage, Hero owner, int power) {
        add(anim, sheet, x, y, height, vx, vy, damage != -1 ? damage : power, owner);
    }

    private static void add(int anim, int sheet, int x, int y, int height, int vx, int vy, int power, Hero owner) {
        Bullet b = new Bullet();
        b.anim = anim;
        b.sheet = sheet;
        b.x = x;
        b.y = y;
        b.height = height;
        b.vx = vx;
        b.vy = vy;
        b.power = power;
        b.owner = owner != null ? owner : Game.heroes[0];
        bullets.addElement(b);
    }

    public static void update() {
        // Walks backwards so that removeElementAt(i) does not shift shots not yet visited.
        for (int i = bullets.size() - 1; i >= 0; i--) {
            Bullet b = (Bullet) bullets.elementAt(i);
            b.x += b.vx;
            b.y += b.vy;
            // Enemies are tried before objects and the chain stops at the first hit, so a shot
            // damages at most one target; its age only counts up on ticks when nothing was hit.
            if (hit(b, Game.enemyIds, Game.enemyCount) || hit(b, Game.objectIds, Game.objectCount)
                    || ++b.ticks > LIFE_TICKS || b.x < 0 || b.x >= Game.map.mapWidth) {
                bullets.removeElementAt(i);
            }
        }
    }

    private static boolean hit(Bullet b, short[] ids, int count) {
        for (int i = 0; i < count; i++) {
            Actor target = Game.actors[ids[i]];
            // The tested point is half the shot's height above its ground y, the same point paint
            // draws it at.
            if (target.isActionable() && Collision.contains(b.x, b.y - b.height / 2, target.getBodyBounds())) {
                target.receiveHit(b.owner, b.power);
                return true;
            }
        }
        return false;
    }

    public static void paint(Graphics g, int cameraX, int cameraY) {
        for (int i = 0; i < bullets.size(); i++) {
            Bullet b = (Bullet) bullets.elementAt(i);
            Game.sheets[b.sheet].drawFrame(g, b.anim, 0, b.x - cameraX, b.y - b.height / 2 - cameraY, b.vx < 0);
        }
    }
}
