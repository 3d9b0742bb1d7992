/**
 * A level enemy: walks to the hero, strikes on its hitting frames, and reacts to what the hero
 * and the breakables send it (9 dodge, 10 grabbed, 13+ hit reactions, 20 thrown, 1 released).
 * attr[21] hp, [22] attack, [23] defence, [24] dodge percent, [25] experience, [26] sight.
 */
public class Enemy extends Actor {
    /**
     * Entered whenever flag 16384 is set. When its animation ends, the enemy is disposed, drops an
     * orb and gives its experience.
     */
    public static final short DYING = 30;

    public void init() {
        vars = new short[20];
        vars[4] = vars[5] = attr[21];
        vars[8] = attr[22];
        vars[9] = attr[23];
        vars[18] = attr[24];
        facing = attr[15];
        flip = attr[16];
        changeState((short) 0);
    }

    public void render() {
    }

    public byte[][] getFrameData() {
        return null;
    }

    public boolean isActionable() {
        // States 9 and above, except 21, make the enemy not actionable. Shots and the hero's sight
        // test skip it then, and a dying enemy at 30 is never hit again.
        return super.isActionable() && (attr[3] < 9 || attr[3] == 21);
    }

    public boolean isMovable() {
        return isAlive() && attr[3] != 10 && attr[3] != 20;
    }

    /** Takes the damage as given; at 0 hp the enemy starts dying. */
    public boolean receiveHit(Actor attacker, int damage) {
        if (!isAlive()) {
            return false;
        }
        changeHp(-damage);
        Game.hitIndex = attr[1];
        // Hp may go negative. Flag 16384 alone marks death, and updateIdle turns it into DYING on
        // the next tick.
        if (vars[4] <= 0) {
            setFlag(16384);
        }
        return true;
    }

    public void updateIdle() {
        if (hasFlag(16384)) {
            changeState(DYING);
        } else if (attr[3] != 10 && attr[3] != 5) {
            super.updateIdle();
        }
    }

    public void update() {
        Hero hero = Game.heroes[0];
        switch (attr[3]) {
            case 0:
            case 21:
                int dx = hero.attr[8] - attr[8];
                int dy = hero.attr[9] - attr[9];
                if (!hero.isActionable() || Math.abs(dx) > attr[26] || Math.abs(dy) > attr[26]) {
                    break;
                }
                flip = directionToward(attr[8], hero.attr[8]);
                // The timer grows only on overlapping ticks and resets on each new state, so the
                // enemy attacks on the 21st such tick.
                if (Collision.intersects(getBounds(), hero.getBodyBounds()) && ++timer > 20) {
                    facing = flip;
                    applyFacing();
                    changeState((short) 5);
                    break;
                }
                // More than 4 pixels away it walks left or right; otherwise it walks up (2), or
                // down (3) even when dy is 0.
                facing = (short) (Math.abs(dx) > 4 ? flip : dy < 0 ? 2 : 3);
                applyFacing();
                move(facing, vars[2], vars[2]);
                break;
            case 5:
                if (isStanding() && isInRange() && hero.isActionable()
                        && Collision.intersects(getBounds(), hero.getBodyBounds())) {
                    hero.receiveHit(this, 0);
                }
                if (isAnimationDone()) {
                    changeState((short) 0);
                }
                break;
            case DYING:
                if (isAnimationDone()) {
                    dispose();
                    Game.effects.addElement(new Effect(1 + Collision.randomInt(2), 0, attr[8], attr[9] - 20));
                    hero.addExp(attr[25]);
                    Hero.kills++;
                }
                break;
        }
    }

    public void changeState(short state) {
        super.changeState(state);
        // Also runs when super returns early, so the walk step always matches the current
        // animation.
        vars[2] = (short) getHeight();
    }
}
