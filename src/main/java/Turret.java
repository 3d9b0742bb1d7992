import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {
    /**
     * Indexed by drop kind. Entry [0] holds item ids created as type 1 and added with addItem.
     * Entry [1] holds ids created as type 0 and added with addEquipment.
     */
    private static final byte[][][] dropTable = {
        {{0, 4}, {0, 10}},
        {{1, 5}, {1, 6}},
        {{2, 6, 9, 10, 11}, {2, 7, 11}}
    };
    /**
     * Maps stats[11] to a drop kind. A value of 0 maps to -1, which matches no case, so no drop is
     * made.
     */
    public static final byte[] dropKindMap = {-1, 0, 1, 2, 3, 4, 5};
    public Hero target;
    public static short dropIndex;
    public static Equipment droppedItem;

    @Override
    public final boolean isPassable() {
        return false;
    }

    @Override
    public final byte[][] getExtraFrames() {
        return (byte[][]) null;
    }

    /**
     * Copies data[21..38] into stats in a reordered layout. stats[2] is the use count, stats[15]
     * the remaining shots and stats[14] the idle countdown.
     */
    @Override
    public final void initStats() {
        this.stats = new short[21];
        stats[0] = data[21];
        stats[1] = data[22];
        stats[2] = data[23];
        stats[3] = data[24];
        stats[4] = data[29];
        stats[5] = data[30];
        stats[6] = data[25];
        stats[7] = data[26];
        stats[8] = data[28];
        stats[9] = data[27];
        stats[10] = data[31];
        stats[11] = data[33];
        stats[12] = data[34];
        stats[13] = data[32];
        stats[17] = data[35];
        stats[18] = data[36];
        stats[19] = data[37];
        stats[20] = data[38];
        if (stats[1] >= 0) {
            // For example, 7 gives 100 ticks. The result is cast to short, so stats[1] must stay
            // at or below 2293, which gives 32757.
            stats[14] = (short)(stats[1] * 1000 / 70);
        }
        else {
            stats[14] = -1;
        }
        stats[15] = stats[3];
        super.initState((short)0);
    }

    @Override
    public final void moveTo(short x, short y) {
        // Clamps the position into the map with a half-tile margin.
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
        // Pushes a position in the two-cell strip left of cameraX, or in the strip from cameraX +
        // 240 rightward, to half a cell inside that edge.
        if (x <= Game.cameraX && x > Game.cameraX - (cellW << 1)) {
            x = (short)(Game.cameraX + (cellW >> 1));
        }
        else if (x >= Game.cameraX + 240 && x < Game.cameraX + 240 + (cellH << 1)) {
            x = (short)(Game.cameraX + 240 - (cellH >> 1));
        }
        boolean found = false;
        if (Game.map.isBlocked(x, y)) {
            x += cellW;
            y += cellH;
            // 原位置被占用时，在周围3x3格子中寻找空位（跳过中心格）
            final short startX = x;
            for (int i = 0; i < 3; ++i, y -= cellH) {
                x = startX;
                // Scans the eight neighbours from (+1,+1) down to (-1,-1) cells. Breaking before
                // the decrement keeps x and y on the free cell. If all eight are blocked, x and y
                // both end two cells below their start.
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
        }
        super.moveTo(x, y);
        super.setFlag(8);
        super.setFlag(16);
        // In this class, release ignores its arguments. It only drops the rider and enters state
        // 1.
        this.release(2, 2, 10);
    }

    @Override
    public final void applyStateIndex() {
        final int animIndex;
        // States 0 to 2 use the animation with the same index. Other states leave the current
        // animation unchanged.
        switch (data[3]) {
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
        if (3 != data[3]) {
            super.setAnimation((short)animIndex);
        }
    }

    @Override
    public final void interact(final Hero hero) {
        // A stats[2] of -1 means unlimited uses and 0 means used up.
        if (stats[2] == -1 || stats[2] > 0) {
            if (stats[2] > 0) {
                --stats[2];
            }
            if (stats[17] > 0) {
                // stats[18] and stats[20] are chances checked against Collision.randomInt(100).
                // The money is stats[17] times Hero.classIndex, which the purchase overwrites when
                // bought[4] is set.
                if (Collision.randomInt(100) < stats[18]) {
                    if (PurchaseScreen.bought[4]) {
                        Hero.classIndex = (byte)PurchaseScreen.results[6][0][1];
                    }
                    Game.player.addMoney(stats[17] * Hero.classIndex);
                    ForgeScreen.addFloatingText(5, new StringBuffer().append("\u91d1\u94b1").append(stats[17] * Hero.classIndex).toString(), -16776961, -65536);
                }
            }
            if (stats[19] > 0) {
                if (Collision.randomInt(100) < stats[20]) {
                    Turret.droppedItem = Equipment.create((short)1, stats[19]);
                    Game.heroes[0].addItem(Turret.droppedItem);
                    ForgeScreen.addFloatingText(2, Turret.droppedItem.getName(), -16776961, -65536);
                }
            }
            // A stats[0] of 0 makes this a pickup. It rolls one entry across both lists of its
            // kind and then disables itself without seating the hero.
            if (stats[0] == 0) {
                switch (Turret.dropKindMap[stats[11]]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // For example, kind 2 rolls over 5 + 3 entries. A roll below 5 picks from
                        // the first list, and anything else is reduced by 5 to index the second
                        // list.
                        Turret.dropIndex = (short)Collision.randomInt(Turret.dropTable[Turret.dropKindMap[stats[11]]][0].length + Turret.dropTable[Turret.dropKindMap[stats[11]]][1].length);
                        if (Turret.dropIndex < Turret.dropTable[Turret.dropKindMap[stats[11]]][0].length) {
                            Turret.droppedItem = Equipment.create((short)1, (short)Turret.dropTable[Turret.dropKindMap[stats[11]]][0][Turret.dropIndex]);
                            ForgeScreen.addFloatingText(2, Turret.droppedItem.getName(), 255, 16711680);
                            Game.player.addItem(Turret.droppedItem);
                            break;
                        }
                        Turret.dropIndex -= Turret.dropTable[Turret.dropKindMap[stats[11]]][0].length;
                        Turret.droppedItem = Equipment.create((short)0, (short)Turret.dropTable[Turret.dropKindMap[stats[11]]][1][Turret.dropIndex]);
                        ForgeScreen.addFloatingText(3, Turret.droppedItem.getName(), 255, 16711680);
                        Game.player.addEquipment(Turret.droppedItem);
                        break;
                    }
                }
                super.clearFlag(16);
                super.clearFlag(8);
                super.setFlag(8192);
                return;
            }
            if (hero.parent != null) {
                // Takes the hero off any previous mount before seating the hero on this one.
                hero.parent.release((hero.data[16] == 0) ? -2 : 2, 2, 7);
            }
            hero.parent = this;
            this.target = hero;
            stats[14] = -1;
            // hero.parent is this at this point. When stats[8] is 1, the hero's stats[19] is
            // cleared and the shots are refilled from stats[3].
            if (hero.parent != null && hero.parent.stats[8] == 1 && hero.stats[19] > 0) {
                hero.stats[19] = 0;
                hero.parent.stats[15] = hero.parent.stats[3];
            }
            super.clearFlag(16);
            super.setState((short)3);
        }
    }

    public final void release(final int vx, final int vy, final int l) {
        if (this.target != null) {
            this.target.parent = null;
            this.target = null;
        }
        super.setFlag(16);
        super.setState((short)1);
    }

    @Override
    public final void fire(final boolean direction, final int x, final int y, final int speed) {
        // A stats[15] of -1 means unlimited shots, and a negative stats[13] fires nothing but
        // still uses up a shot.
        if (stats[15] > 0 || stats[15] == -1) {
            if (stats[13] >= 0) {
                BulletFactory.spawnPreset("bulletName", stats[13], direction, x, y, speed, this.target);
            }
            if (stats[15] > 0) {
                --stats[15];
                if (stats[15] <= 0) {
                    if (stats[7] == 1) {
                        stats[2] = 0;
                    }
                    if (stats[6] == 1) {
                        if (stats[2] == 0) {
                            // release sets state 1 first, so setState(2) must follow it to win.
                            // This branch needs a non-null target.
                            this.release((this.target.data[16] == 0) ? -2 : 2, 2, 7);
                            super.setState((short)2);
                        }
                        else {
                            this.release((this.target.data[16] == 0) ? -2 : 2, 2, 7);
                        }
                    }
                }
            }
        }
        else if (stats[15] == 0 && stats[9] == 1) {
            if (stats[10] != 0) {
                BulletFactory.spawn("grenade", (direction ? 57 : 25), data[6], 3, -1, x, y, speed, direction ? -7 : 7, 0, 18, stats[12], this.target, 100);
            }
            else {
                BulletFactory.spawn("selfBullet", (direction ? 57 : 25), data[6], 3, -1, x, y, speed, direction ? -10 : 10, 0, 0, -1, this.target, 100);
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

    @Override
    public final void triggerAfterAction() {
        if (stats[4] == 1) {
            // Ejects in the opposite sign to fire, and needs a non-null target.
            this.release((this.target.data[16] == 0) ? 2 : -2, 2, 7);
        }
        if (stats[5] == 1) {
            stats[2] = 0;
        }
    }

    @Override
    public final boolean canHit(final Actor defender) {
        // Hits only in state 0, when the defender's point lies inside the bounds.
        return data[3] == 0 && Collision.contains(defender.data[8], defender.data[9], this.getBounds());
    }

    @Override
    public final int getKind() {
        return 4;
    }

    @Override
    public final boolean tick() {
        // A countdown of -1 or 0 is inactive. Seating a hero sets it to -1.
        if (stats[14] > 0) {
            --stats[14];
            if (stats[14] <= 0) {
                super.setState((short)2);
            }
        }
        switch (data[3]) {
            case 1: {
                if (super.isAnimationDone()) {
                    if (stats[2] == 0) {
                        super.setState((short)2);
                    }
                    else {
                        super.setState((short)0);
                    }
                    break;
                }
                break;
            }
            case 2: {
                // The post-increment runs on every tick, so the turret disables itself after more
                // than 10 ticks and once the animation is done.
                if ((this.stateTimer++ > 10 && super.isAnimationDone())) {
                    super.clearFlag(16);
                    super.clearFlag(8);
                    super.setFlag(8192);
                    break;
                }
                break;
            }
            case 3: {
                // State 3 follows the rider, so it needs a non-null target.
                this.data[8] = this.target.data[8];
                this.data[9] = this.target.data[9];
                break;
            }
        }
        // Tile value 3 on layer 2 adds the splash only once on entry. Leaving the tile removes
        // effect 0.
        if (Game.map.getTile((byte)2, this.data[8], this.data[9]) == 3) {
            if (!this.onEffectTile) {
                this.onEffectTile = true;
                super.addEffect(Game.splashEffect, (short)10, this.data[8], this.data[9], 0, 0, false, (byte)(-1), 100);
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
        switch (data[3]) {
            case 0: {
                super.paint(g, dx, dy);
                if (stats[14] >= 0) {
                    g.setColor(16711680);
                    break;
                }
                break;
            }
            case 2: {
                // Draws one frame in three to make the sprite blink. State 3 paints only the
                // effects.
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
    public final boolean isSolid() {
        return false;
    }
}
