import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor in the level. attr is the level record ([1] id, [3] state, [6] sheet,
 * [7] animation, [8] x, [9] y, [15] direction, [16] flip, [20] lifetime, [21..] parameters), vars
 * the runtime stats and args the animation cursor [key frame, tick].
 */
public abstract class Actor {
    // Direction steps: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left,
    // 7 down-right.
    private static final byte[] STEP_X = {-1, 1, 0, 0, -1, 1, -1, 1};
    private static final byte[] STEP_Y = {0, 0, -1, 1, -1, -1, 1, 1};

    public static boolean cutscene = false;
    public static boolean locked = false;
    public static int spawnCount = 0;
    public static byte[] stateHeader = {0};

    public short[] attr;
    public short[] vars;
    // The animation cursor: key frame, tick, and the loops completed since setAnimation.
    public short[] args = new short[3];
    public int flags;
    public short facing;
    public short flip;
    public short prevState;
    public int timer;
    public int stateTimer;
    public boolean onEffectTile;
    public int focusIndex = -1;
    public short targetX;
    public short targetY;
    public int stuckCount;
    public short restDir;
    public boolean visible = true;
    public int[] shade;
    public AnimationEffect[] icons = new AnimationEffect[10];

    public abstract void init();

    /** Drawing hook that paint runs after the sprite. */
    public void render() {
    }

    /** Whether other actors are kept out of this one's body. */
    public boolean isBlocked() {
        return true;
    }

    public abstract byte[][] getFrameData();

    public static final void unlockAll() {
        locked = false;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public ImageBank getSprite() {
        return Game.sheets[attr[6]];
    }

    public final void setAnimation(short anim) {
        attr[7] = anim;
        args[0] = args[1] = args[2] = 0;
    }

    public final boolean isAnimationDone() {
        return args[2] > 0;
    }

    /** Advances the cursor one tick. */
    public void setTile() {
        getSprite().advanceFrame(attr[7], args);
    }

    /** Picks the state's animation again when another one plays; the same one keeps running. */
    public void refreshAnim() {
        if (attr[7] != attr[3]) {
            applyStateIndex();
        }
    }

    public void applyStateIndex() {
        setAnimation(attr[3]);
    }

    public final int frameStep() {
        return 1;
    }

    public int getHeight() {
        return getSprite().getStep(attr[7]);
    }

    public int getSlope() {
        return getSprite().getReaction(attr[7], args[0]);
    }

    public int getTileType() {
        return getSprite().getFrameType(attr[7], args[0]);
    }

    /** First tick of a key frame. */
    public boolean isStanding() {
        return args[1] == 0 && getSprite().isActiveFrame(attr[7], args[0]);
    }

    /** A hitting frame: attack levels 1 to 7. */
    public boolean isInRange() {
        int level = getSprite().getAttackLevel(attr[7], args[0]);
        return args[1] == 0 && level > 0 && level < 8;
    }

    public final void applyFacing() {
        attr[15] = facing;
        attr[16] = flip;
    }

    public final void setDirection(short dir) {
        facing = dir;
        attr[15] = dir;
    }

    /** Flip 0 faces left (drawn mirrored), 1 faces right. */
    public final short directionOf(short flipValue) {
        return (short) (flipValue == 0 ? 0 : 1);
    }

    public final short flipForDirection(short dir) {
        return (short) (dir == 0 || dir == 4 || dir == 6 ? 0 : dir == 2 || dir == 3 ? attr[16] : 1);
    }

    public final short invertFlip(short flipValue) {
        return (short) (flipValue == 0 ? 1 : 0);
    }

    /** The direction from x toward targetX: 1 (right) when the target lies to the right. */
    public final short directionToward(int x, int targetX) {
        return (short) (targetX > x ? 1 : 0);
    }

    public boolean move(int dir, int dx, int dy) {
        int x = attr[8] + STEP_X[dir] * dx;
        int y = attr[9] + STEP_Y[dir] * dy;
        if ((x == attr[8] && y == attr[9]) || Game.map.isBlocked(x, y)) {
            return false;
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other = Game.actors[Game.actorIds[i]];
            if (other != null && other != this && other.isAlive() && other.isBlocked()) {
                short[] body = other.getBodyBounds();
                if (Collision.contains(x, y, body) && !Collision.contains(attr[8], attr[9], body)) {
                    return false;
                }
            }
        }
        attr[8] = (short) x;
        attr[9] = (short) y;
        return true;
    }

    public void moveTo(short x, short y) {
        attr[8] = x;
        attr[9] = y;
    }

    private short[] rect(byte kind) {
        short[] r = getSprite().getRect(kind, attr[7], args[0]);
        if (attr[16] == 0) {
            short left = r[0];
            r[0] = (short) -r[2];
            r[2] = (short) -left;
        }
        Collision.offset(r, attr[8], attr[9]);
        return r;
    }

    /** The attack box of the current frame. */
    public short[] getBounds() {
        return rect((byte) 2);
    }

    public short[] getBodyBounds() {
        return rect((byte) 1);
    }

    /** Entering the state the actor is already in keeps its animation running. */
    public void changeState(short state) {
        if (state == attr[3] && attr[7] >= 0) {
            return;
        }
        prevState = attr[3];
        attr[3] = state;
        timer = 0;
        stateTimer = 0;
        refreshAnim();
    }

    public boolean tick() {
        updateIdle();
        update();
        if (isStanding()) {
            onKeyFrame();
            args[1] += frameStep();
        }
        return false;
    }

    /** Per-tick hook of the subclasses. */
    public void update() {
    }

    /** Back to state 0 once a finished animation ends. */
    public void updateIdle() {
        if (isAnimationDone() && attr[3] != 0) {
            changeState((short) 0);
        }
    }

    /** A key frame whose type is above 0 shows that effect at the actor's feet. */
    public void onKeyFrame() {
        int type = getTileType();
        if (type > 0) {
            setEffect(1, Game.effectImages, (short) type, attr[8], attr[9], true, (byte) 1);
        }
    }

    public boolean isAlive() {
        return hasFlag(8) && !hasFlag(16384) && !hasFlag(8192);
    }

    public boolean isActionable() {
        return isAlive() && hasFlag(16);
    }

    public boolean isMovable() {
        return isActionable();
    }

    public boolean isTargetable(Actor other) {
        return other != this && other.hasFlag(16);
    }

    public boolean canHit(Actor defender) {
        return isTargetable(defender);
    }

    public boolean receiveHit(Actor attacker, int damage) {
        changeHp(-damage);
        return true;
    }

    public final void changeHp(int amount) {
        vars[4] = (short) Math.min(vars[4] + amount, vars[5]);
    }

    public int getKind() {
        return 0;
    }

    public void interact(Hero hero) {
    }

    public void fire(boolean left, int x, int y, int speed) {
    }

    public void triggerAfterAction() {
    }

    /** Keeps hp and mana within their maximums. */
    public void recalcStats() {
        if (vars[4] > vars[5]) {
            vars[4] = vars[5];
        }
        if (vars[6] > vars[7]) {
            vars[6] = vars[7];
        }
    }

    /** An actor with a lifetime (attr[20]) finishes when it runs out. */
    public boolean checkExpired() {
        if (!hasFlag(8192) && attr[20] > 0 && ++timer >= attr[20]) {
            dispose();
        }
        return hasFlag(8192);
    }

    public void dispose() {
        clearFlag(8);
        clearFlag(16);
        setFlag(8192);
    }

    public final void addEffect(short sheet, short anim, int x, int y, int offsetX, int offsetY, boolean follow, byte remaining, int triggerTick) {
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null) {
                icons[i] = new AnimationEffect(sheet, anim, x, y, offsetX, offsetY, follow, remaining, triggerTick);
                return;
            }
        }
    }

    public final void setEffect(int slot, short sheet, short anim, int x, int y, boolean follow, byte remaining) {
        if (icons[slot] == null) {
            icons[slot] = new AnimationEffect(sheet, anim, x, y, 0, 0, follow, remaining, 100);
        } else {
            icons[slot].reinit(sheet, anim, x, y, follow, remaining);
        }
    }

    public final void removeEffect(int slot) {
        icons[slot] = null;
    }

    public final void paintEffects(Graphics g, int dx, int dy, int tick) {
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                icons[i].render(g, dx, dy, tick);
            }
        }
    }

    /** Draws the sprite at screen point (dx, dy); the subclass's render() adds its own layer. */
    public void paint(Graphics g, int dx, int dy) {
        if (visible) {
            getSprite().draw(g, attr[7], args[0], dx, dy, attr[16] == 0, shade);
            render();
        }
    }

    public final void drawStatusBar(Graphics g, int x, int y) {
        if (vars[5] > 0) {
            g.setColor(0x400000);
            g.fillRect(x - 16, y, 32, 3);
            g.setColor(0xff0000);
            g.fillRect(x - 16, y, Math.max(vars[4], 0) * 32 / vars[5], 3);
        }
    }

    public final void drawStatusIcons(Graphics g, int x, int y) {
        for (int i = 0; i < 4; i++) {
            if (icons[i] != null) {
                icons[i].render(g, x, y, icons[i].triggerTick);
            }
        }
    }
}
