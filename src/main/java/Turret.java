/*
 * An Actor that a hero uses through interact, either as a one-time pickup that rolls rewards or as
 * a mount the hero rides and fires from. attr[3] holds the state: 0 waiting to be used, 1 after
 * release, 2 vanishing, 3 carrying a hero whose position tick copies every tick. Seating links
 * both ways through hero.parent and target, and release, fire and triggerAfterAction undo that
 * link. Per-turret settings live in vars, which init creates from attr, so init must run before
 * the other methods. Uses, shots and the idle countdown are all counted down in vars.
 */
import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {
    /**
     * Each drop kind has two id lists. Ids from the first become Equipment of type 1 added with
     * addToBag, and ids from the second become type 0 added with addItem.
     */
    private static final byte[][][] dropTable = {
        {{0, 4}, {0, 10}},
        {{1, 5}, {1, 6}},
        {{2, 6, 9, 10, 11}, {2, 7, 11}}
    };
    /**
     * Maps vars[11] to a drop kind. Values 0 and 4 to 6 map to -1, which matches no case, so no
     * drop is made: dropTable holds kinds 0 to 2 only.
     */
    public static final byte[] dropKindMap = {-1, 0, 1, 2, -1, -1, -1};
    /**
     * The seated hero, or null when the turret is free. tick in state 3 reads its position, and
     * several release calls read its attr[16], so those paths need it set.
     */
    public Hero target;
    /**
     * Both are shared by every turret and overwritten on each roll, so they hold only the latest
     * drop.
     */
    public static short dropIndex;
    public static Equipment droppedItem;

    @Override
    public final boolean isBlocked() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * Copies attr[21..38] into vars in a reordered layout. vars[2] is the use count, vars[15]
     * the remaining shots and vars[14] the idle countdown.
     */
    @Override
    public final void init() {
        this.vars = new short[21];
        vars[0] = attr[21];
        vars[1] = attr[22];
        vars[2] = attr[23];
        vars[3] = attr[24];
        vars[4] = attr[29];
        vars[5] = attr[30];
        vars[6] = attr[25];
        vars[7] = attr[26];
        vars[8] = attr[28];
        vars[9] = attr[27];
        vars[10] = attr[31];
        vars[11] = attr[33];
        vars[12] = attr[34];
        vars[13] = attr[32];
        vars[17] = attr[35];
        vars[18] = attr[36];
        vars[19] = attr[37];
        vars[20] = attr[38];
        if (vars[1] >= 0) {
            // For example, 7 gives 100 ticks. The result is cast to short, so vars[1] must stay
            // at or below 2293, which gives 32757.
            vars[14] = (short)(vars[1] * 1000 / 70);
        }
        else {
            vars[14] = -1;
        }
        vars[15] = vars[3];
        super.changeState((short)0);
    }

    /**
     * Places the turret on the map, nudges it inside the 240-wide view and off blocked cells, then
     * frees it through release. Every move therefore leaves it in state 1 with no rider.
     */
    @Override
    public final void moveTo(short x, short y) {
        // Coordinates outside the map are clamped half a tile inside the map edge.
        if (x < 0) {
            x = (short)(Game.map.tileWidth >> 1);
        }
        if (x > Game.map.mapWidth) {
            x = (short)(Game.map.mapWidth - (Game.map.tileWidth >> 1));
        }
        if (y < 0) {
            y = (short)(Game.map.tileHeight >> 1);
        }
        if (y > Game.map.mapHeight) {
            y = (short)(Game.map.mapHeight - (Game.map.tileHeight >> 1));
        }
        final byte cellW = Game.map.tileWidth;
        final byte cellH = Game.map.tileHeight;
        // A position up to two cells left of the view's left edge is pulled half a cell inside it,
        // and likewise at the right edge. With cameraX 100 and 16-pixel cells, any x from 69 to
        // 100 becomes 108.
        if (x <= Game.cameraX && x > Game.cameraX - (cellW << 1)) {
            x = (short)(Game.cameraX + (cellW >> 1));
        }
        else if (x >= Game.cameraX + 240 && x < Game.cameraX + 240 + (cellW << 1)) {
            x = (short)(Game.cameraX + 240 - (cellW >> 1));
        }
        boolean found = false;
        if (Game.map.isBlocked(x, y)) {
            // Starts the scan one cell right and one cell down from the blocked cell.
            x += cellW;
            y += cellH;
            // 原位置被占用时，在周围3x3格子中寻找空位（跳过中心格）
            final short startX = x;
            for (int i = 0; i < 3; ++i, y -= cellH) {
                x = startX;
                // Scans the eight neighbours from (+1,+1) down to (-1,-1) cells. Breaking before
                // the decrement keeps x and y on the free cell. If all eight are blocked, the
                // turret stays on the cell it was given.
                for (int j = 0; j < 3; ++j, x -= cellW) {
                    if (i != 1 || j != 1) {
                        if (!Game.map.isBlocked(x, y)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    break;
                }
            }
            // After the three rows, y has dropped three cells from a start one cell down. Adding
            // two cells to y and taking startX minus one cell restores the original spot.
            if (!found) {
                x = (short)(startX - cellW);
                y = (short)(y + (cellH << 1));
            }
        }
        super.moveTo(x, y);
        super.setFlag(8);
        super.setFlag(16);
        this.release(2, 2, 10);
    }

    /**
     * States 0 to 2 pick the animation with the same index. Any other state, including 3, returns
     * from the default case and keeps the current animation.
     */
    @Override
    public final void applyStateIndex() {
        final int animIndex;
        switch (attr[3]) {
            case 0: {
                animIndex = 0;
                break;
            }
            case 1: {
                animIndex = 1;
                break;
            }
            case 2: {
                animIndex = 2;
                break;
            }
            default: {
                return;
            }
        }
        if (3 != attr[3]) {
            super.setAnimation((short)animIndex);
        }
    }

    /**
     * Takes one use when uses are limited and pays the money and item bonuses. It then either ends
     * as a pickup or seats the hero in state 3.
     */
    @Override
    public final void interact(final Hero hero) {
        // A vars[2] of -1 means unlimited uses and 0 means used up.
        if (vars[2] == -1 || vars[2] > 0) {
            if (vars[2] > 0) {
                --vars[2];
            }
            if (vars[17] > 0) {
                // vars[18] and vars[20] are chances checked against Collision.randomInt(100).
                // The money is vars[17] times Hero.classIndex, which the purchase overwrites when
                // bought[4] is set.
                if (Collision.randomInt(100) < vars[18]) {
                    if (PurchaseScreen.bought[4]) {
                        Hero.classIndex = (byte)PurchaseScreen.results[6][0][1];
                    }
                    Game.heroes[0].addMoney(vars[17] * Hero.classIndex);
                    ForgeScreen.addFloatingText(5, "\u91d1\u94b1" + vars[17] * Hero.classIndex, -16776961, -65536);
                }
            }
            if (vars[19] > 0) {
                if (Collision.randomInt(100) < vars[20]) {
                    Turret.droppedItem = Equipment.create((short)1, vars[19]);
                    Game.heroes[0].addToBag(Turret.droppedItem);
                    ForgeScreen.addFloatingText(2, Turret.droppedItem.getName(), -16776961, -65536);
                }
            }
            // A vars[0] of 0 makes this a pickup. It rolls one entry across both lists of its
            // kind and then disables itself without seating the hero.
            if (vars[0] == 0) {
                // vars[11] must lie in 0 to 6, or this index throws. For kind 2 the roll runs from
                // 0 to 7 across lists of 5 and 3; a roll of 6 takes index 1 of the second list,
                // which is id 7.
                switch (Turret.dropKindMap[vars[11]]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        Turret.dropIndex = (short)Collision.randomInt(Turret.dropTable[Turret.dropKindMap[vars[11]]][0].length + Turret.dropTable[Turret.dropKindMap[vars[11]]][1].length);
                        if (Turret.dropIndex < Turret.dropTable[Turret.dropKindMap[vars[11]]][0].length) {
                            Turret.droppedItem = Equipment.create((short)1, (short)Turret.dropTable[Turret.dropKindMap[vars[11]]][0][Turret.dropIndex]);
                            ForgeScreen.addFloatingText(2, Turret.droppedItem.getName(), 255, 16711680);
                            Game.heroes[0].addToBag(Turret.droppedItem);
                            break;
                        }
                        Turret.dropIndex -= Turret.dropTable[Turret.dropKindMap[vars[11]]][0].length;
                        Turret.droppedItem = Equipment.create((short)0, (short)Turret.dropTable[Turret.dropKindMap[vars[11]]][1][Turret.dropIndex]);
                        ForgeScreen.addFloatingText(3, Turret.droppedItem.getName(), 255, 16711680);
                        Game.heroes[0].addItem(Turret.droppedItem);
                        break;
                    }
                }
                super.clearFlag(16);
                super.clearFlag(8);
                super.setFlag(8192);
                return;
            }
            // A hero already on another turret is dropped from it first, to the left or right
            // according to the hero's attr[16].
            if (hero.parent != null) {
                hero.parent.release((hero.attr[16] == 0) ? -2 : 2, 2, 7);
            }
            hero.parent = this;
            this.target = hero;
            // Setting -1 stops the idle countdown in tick, so a ridden turret never times out.
            vars[14] = -1;
            // hero.parent is this at this point. When vars[8] is 1, the hero's vars[19] is
            // cleared and the shots are refilled from vars[3].
            if (hero.parent != null && hero.parent.vars[8] == 1 && hero.vars[19] > 0) {
                hero.vars[19] = 0;
                hero.parent.vars[15] = hero.parent.vars[3];
            }
            super.clearFlag(16);
            super.changeState((short)3);
        }
    }

    /**
     * Unlinks the rider if there is one, sets flag 16 and moves to state 1. From there, tick picks
     * state 2 or 0 based on the remaining uses.
     */
    public final void release(final int vx, final int vy, final int l) {
        if (this.target != null) {
            this.target.parent = null;
            this.target = null;
        }
        super.setFlag(16);
        super.changeState((short)1);
    }

    @Override
    public final void fire(final boolean direction, final int x, final int y, final int speed) {
        // A vars[15] of -1 means unlimited shots, and a negative vars[13] fires nothing but
        // still uses up a shot.
        if (vars[15] > 0 || vars[15] == -1) {
            if (vars[13] >= 0) {
                BulletFactory.spawnPreset("bulletName", vars[13], direction, x, y, speed, this.target);
            }
            if (vars[15] > 0) {
                --vars[15];
                if (vars[15] <= 0) {
                    // With vars[7] set, the last shot also ends all uses, which sends the vars[6]
                    // branch below to the vanishing path. For example, with vars[3] at 2 and
                    // vars[6] at 1, the second fire releases the rider.
                    if (vars[7] == 1) {
                        vars[2] = 0;
                    }
                    if (vars[6] == 1) {
                        if (vars[2] == 0) {
                            // release sets state 1 first, so changeState(2) must follow it to win.
                            // This branch needs a non-null target.
                            this.release((this.target.attr[16] == 0) ? -2 : 2, 2, 7);
                            super.changeState((short)2);
                        }
                        else {
                            this.release((this.target.attr[16] == 0) ? -2 : 2, 2, 7);
                        }
                    }
                }
            }
        }
        else if (vars[15] == 0 && vars[9] == 1) {
            // Reached only with no shots left and vars[9] set. It fires one last bullet, a grenade
            // when vars[10] is nonzero, then frees the rider and ends the turret with the same
            // flag changes as a used pickup.
            if (vars[10] != 0) {
                BulletFactory.spawn("grenade", (direction ? 57 : 25), attr[6], 3, -1, x, y, speed, direction ? -7 : 7, 0, 18, vars[12], this.target, 100);
            }
            else {
                BulletFactory.spawn("selfBullet", (direction ? 57 : 25), attr[6], 3, -1, x, y, speed, direction ? -10 : 10, 0, 0, -1, this.target, 100);
            }
            if (this.target != null) {
                this.target.parent = null;
                this.target = null;
            }
            super.clearFlag(16);
            super.clearFlag(8);
            super.setFlag(8192);
        }
    }

    /**
     * With vars[4] set, the rider is released in the direction opposite to the one interact and
     * fire use, which needs a non-null target. With vars[5] set, uses drop to 0, so a turret in
     * state 1 moves to state 2 once its animation ends.
     */
    @Override
    public final void triggerAfterAction() {
        if (vars[4] == 1) {
            this.release((this.target.attr[16] == 0) ? 2 : -2, 2, 7);
        }
        if (vars[5] == 1) {
            vars[2] = 0;
        }
    }

    /**
     * Hits only while waiting in state 0, and only when the defender's position point lies inside
     * this turret's bounds.
     */
    @Override
    public final boolean canHit(final Actor defender) {
        return attr[3] == 0 && Collision.contains(defender.attr[8], defender.attr[9], this.getBounds());
    }

    @Override
    public final int getKind() {
        return 4;
    }

    @Override
    public final boolean tick() {
        // Counts down the idle time derived from vars[1]. When it reaches 0, the turret starts
        // vanishing from whatever state it is in.
        if (vars[14] > 0) {
            --vars[14];
            if (vars[14] <= 0) {
                super.changeState((short)2);
            }
        }
        switch (attr[3]) {
            case 1: {
                if (super.isAnimationDone()) {
                    if (vars[2] == 0) {
                        super.changeState((short)2);
                    }
                    else {
                        super.changeState((short)0);
                    }
                    break;
                }
                break;
            }
            case 2: {
                // stateTimer goes up by one on every tick in state 2. The turret finishes only
                // after more than 10 such ticks and once its animation is done.
                if ((this.stateTimer++ > 10 && super.isAnimationDone())) {
                    super.clearFlag(16);
                    super.clearFlag(8);
                    super.setFlag(8192);
                    break;
                }
                break;
            }
            case 3: {
                // Follows the rider every tick, so state 3 needs a non-null target.
                this.attr[8] = this.target.attr[8];
                this.attr[9] = this.target.attr[9];
                break;
            }
        }
        // onEffectTile makes the splash effect start only on the tick the turret enters a spot
        // where getTile with 2 gives 3, rather than on every tick it stays there.
        if (Game.map.getTile((byte)2, this.attr[8], this.attr[9]) == 3) {
            if (!this.onEffectTile) {
                this.onEffectTile = true;
                super.addEffect(Game.splashEffect, (short)10, this.attr[8], this.attr[9], 0, 0, false, (byte)(-1), 100);
            }
        }
        else {
            this.onEffectTile = false;
            super.removeEffect(0);
        }
        return false;
    }

    @Override
    public final void paint(final Graphics g, final int dx, final int dy) {
        // State 3 has no case, so a ridden turret draws only its effects.
        switch (attr[3]) {
            case 0: {
                super.paint(g, dx, dy);
                if (vars[14] >= 0) {
                    g.setColor(16711680);
                    break;
                }
                break;
            }
            case 2: {
                // The turret is drawn only when stateTimer is a multiple of 3, so a vanishing
                // turret blinks.
                if (this.stateTimer % 3 == 0) {
                    super.paint(g, dx, dy);
                    break;
                }
                break;
            }
            case 1: {
                super.paint(g, dx, dy);
                break;
            }
        }
        super.paintEffects(g, dx, dy, 100);
    }

    @Override
    public final boolean isActionable() {
        return false;
    }
}
