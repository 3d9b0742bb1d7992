import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Projectile sprite that rises, wobbles, flies toward the first hero, then plays a three-frame hit
 * strip; draw returns false once it should be removed.
 */
public final class Effect {
    public static Image fBlue;
    public static Image fHit;
    public static Image fAtk;
    public static Image fDie;
    public static Image fGreen;
    public static Image fGreenHit;

    public int visibleFrames;  // Number of game frames effect stays fully visible before flickering
    public int lifeFrames;     // Total lifetime of effect in game frames
    public int phase;
    public int phaseFrame;     // Animation frame within the current phase
    public boolean towardTarget; // Selects which side the curved flight path bends to
    public boolean flip;

    public  int age;            // Age of the effect in game frames (used to determine fade timing)
    public int x, y;            // Current position in world coordinates

    /**
     * Shared by all effects and recreated by every constructor.
     */
    public static Random random;

    public int kind;// 1: blue, 2: red, 3: green
    public int targetX, targetY; // Coordinates the projectile targets
    public int wobbleCount;
    public int offset; // Vertical offset applied while drawing in phase 1

    public Effect(int effectType, int sourceX, int x, int y) {
        this.age = 0;               // Effect starts at age 0
        this.visibleFrames = 300;   // Effect visible fully for 300 frames
        this.lifeFrames = 400;      // Effect lives for 400 frames total
        this.kind = effectType;     // Effect type identifier (blue, red, green)
        this.x = x;                 // Starting X position
        this.y = y;                 // Starting Y position
        this.phase = 0;             // Start with launch phase
        this.phaseFrame = 0;        // Reset phase animation frame
        this.wobbleCount = 0;       // Reset wobble counter
        this.offset = 0;            // No offset initially
        this.flip = true;

        random = new Random();      // Initialize random generator

        // Choose the curve side; targetX has not been set yet at this point
        if (this.targetX < this.x) {
            // With targetX still 0, towardTarget is true only when x is positive.
            this.towardTarget = true;
        } else {
            this.towardTarget = false;
        }
    }

    private int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    public final boolean draw(Graphics g) {
        this.age++;

        // Fade effect flicker after visibleFrames but before lifeFrames ends
        if (this.age > this.visibleFrames && this.age < this.lifeFrames) {
            // Between ages 301 and 399 the effect is hidden when age mod 10 is 6 to 9, four of
            // every ten frames, yet stays alive.
            if (this.age % 10 > 5) {
                return true;
            }
        }

        // Age 400 still draws normally; removal happens at 401.
        if (this.age > this.lifeFrames) {
            return false;
        }

        // Target position follows the hero's current position
        this.targetX = Game.heroes[0].attr[8] - 13;
        // Retargeted every frame, so the effect keeps chasing a moving hero.
        this.targetY = Game.heroes[0].attr[9] - 30;

        // Draw projectile sprite unless already hit target (phase 2)
        if (phase != 2) {
            // Phase 2 draws only the hit strip below, not the projectile.
            switch (kind) {
                case 1:
                    g.drawImage(fBlue, x - Game.cameraX,
                            (phase == 1 && flip) ? this.y - Game.cameraY - offset : this.y - Game.cameraY, 0);
                    break;
                case 2:
                    g.drawImage(fAtk, x - Game.cameraX,
                            (phase == 1 && flip) ? this.y - Game.cameraY - offset : this.y - Game.cameraY, 0);
                    break;
                case 3:
                    g.drawImage(fGreen, x - Game.cameraX,
                            (phase == 1 && flip) ? this.y - Game.cameraY - offset : this.y - Game.cameraY, 0);
                    break;
            }
        }

        this.flip = true;

        // Seven launch frames rise by 5, 6 and so on up to 11, 56 pixels in all, before phase 1.
        if (phase == 0) {
            // Launch phase: Move projectile upwards with increasing speed
            this.y -= (5 + phaseFrame);
            phaseFrame++;
            if (phaseFrame == 7) {
                // After few frames, switch to targeting phase
                phase = 1;
                phaseFrame = 0;
            }
        } else if (phase == 1) {
            // Targeting phase: slight random wobbling
            if (wobbleCount % 2 == 0) {
                // Random horizontal jitter (-1, 0, +1)
                int randomX = random.nextInt();
                // Jitter runs on every second phase-1 frame. Negating Integer.MIN_VALUE leaves it
                // negative, so in that one case the jitter is -3 instead of -1 to 1.
                if (randomX < 0) {
                    randomX = -randomX;
                }
                int jitterX = randomX % 3 - 1;
                x += jitterX;
                // Random vertical jitter (-1, 0, +1)
                int randomY = random.nextInt();
                if (randomY < 0) {
                    randomY = -randomY;
                }
                int jitterY = randomY % 3 - 1;
                this.y += jitterY;
            }
            wobbleCount++;
        } else if (phase == 2) {
            // Hit animation phase: Play explosion or hit effect frames
            switch (kind) {
                case 1:
                    // Frame n of the 36-pixel strip is drawn 10 pixels up and left; frames 0 to 2
                    // need a strip at least 108 wide.
                    g.drawRegion(fHit, 36 * phaseFrame, 0, 36, 36, 0, x - Game.cameraX - 10, this.y - Game.cameraY - 10, 0);
                    // The bonus is applied once, on the second hit frame; the cap is checked on
                    // every hit frame.
                    if (phaseFrame == 1) {
                        Game.heroes[0].vars[6] += 50; // Raise hero stat 6 when the effect reaches the hero
                    }
                    if (Game.heroes[0].vars[6] > Game.heroes[0].vars[7]) {
                        Game.heroes[0].vars[6] = Game.heroes[0].vars[7]; // Cap by stat 7
                    }
                    break;
                case 2:
                    g.drawRegion(fDie, 36 * phaseFrame, 0, 36, 36, 0, x - Game.cameraX - 10, this.y - Game.cameraY - 10, 0);
                    if (phaseFrame == 1) {
                        Game.heroes[0].vars[4] += 50; // Increase hero's health points when the effect reaches the hero
                    }
                    if (Game.heroes[0].vars[4] > Game.heroes[0].vars[5]) {
                        Game.heroes[0].vars[4] = Game.heroes[0].vars[5]; // Cap health points
                    }
                    break;
                case 3:
                    g.drawRegion(fGreenHit, 36 * phaseFrame, 0, 36, 36, 0, x - Game.cameraX - 10, this.y - Game.cameraY - 10, 0);
                    break;
            }
            phaseFrame++;
            // Three hit frames are drawn, then draw returns false.
            if (phaseFrame == 3) {
                // After short animation, effect ends
                return false;
            }
        }

        return true;
    }

    public final boolean moveToTarget() {
        // Calculate vector difference between current position and target position
        int deltaX = this.targetX - this.x;
        int deltaY = this.targetY - this.y;

        // Calculate distance (Euclidean) between projectile and target
        int distance = Collision.sqrt(deltaX * deltaX + deltaY * deltaY);

        int dummy = 0; // Unused

        // Calculate movement step in X and Y direction scaled by speed factor (10)
        int stepX = deltaX * 10 / distance;  // Normalized X step * speed
        // Steps are about 10 long: deltas (30, 40) give distance 50 and step (6, 8).
        int stepY = deltaY * 10 / distance;  // Normalized Y step * speed

        // Perpendicular vector components for the sideways movement
        int perpX = -stepY;  // Perpendicular component X
        int perpY = stepX;   // Perpendicular component Y

        // Cross product decides whether the perpendicular vector is inverted
        int cross = perpX * stepY - stepX * perpY;

        // cross works out to -(stepX² + stepY²), never positive, so the sideways part flips only
        // when towardTarget is false. Step (6, 8) gives perpendicular (-8, 6) and cross -100; with
        // towardTarget false that becomes (8, -6) and the move is (14, 2).
        if (cross > 0 && towardTarget || cross < 0 && !towardTarget) {
            // Invert perpendicular vector to curve to the other side
            perpX = -perpX;
            perpY = -perpY;
        }

        // Combine forward movement and perpendicular component to create curved flight path
        int finalMoveX = stepX + perpX;
        int finalMoveY = stepY + perpY;

        // Update projectile position by adding final move
        this.x += finalMoveX;
        this.y += finalMoveY;

        // If projectile is close enough to target (within 15 pixels), transition to hit animation
        if (abs(this.x - this.targetX) <= 15 && abs(this.y - this.targetY) <= 15) {
            // This is the only switch into phase 2; draw alone never leaves phase 1.
            this.phase = 2;     // Change phase to hit animation
            this.phaseFrame = 0; // Reset animation frame
        }

        return true;
    }

    public static final void loadImages() {
        fBlue = Collision.loadImage("blue", false);
        fHit = Collision.loadImage("blue_out", false);
        fAtk = Collision.loadImage("red", false);
        fDie = Collision.loadImage("red_out", false);
        fGreen = Collision.loadImage("green", false);
        fGreenHit = Collision.loadImage("green_out", false);
    }
}
