public final class Destructible extends Actor {
    static {
        short[][] table = {
            { 0 }, new short[0], new short[0], new short[0],
            new short[0], new short[0], { 1 }, new short[0], { 2 }
        };
    }

    public final void init() {
        // vars[4] and vars[5] both start at attr[23]; vars[19] names an actor to spawn and
        // vars[20] a trigger, both read in update.
        vars = new short[21];
        vars[5] = vars[4] = (short) attr[23];
        vars[19] = attr[21];
        vars[20] = attr[22];
        changeState((short) attr[7]);
    }

    public final boolean tick() {
        if (checkExpired()) {
            return false;
        }
        super.tick();
        return false;
    }

    public final void render() {
    }

    public final boolean receiveHit(Actor attacker, int damage) {
        // Hits are ignored while attr[3] is 6 or 8, the codes this class passes to setAction on
        // being hit and on breaking.
        if (attr[3] == 6 || attr[3] == 8) {
            return false;
        }
        // Damage is the attacker's power plus the extra amount passed in.
        changeHp(-(attacker.vars[8] + damage));
        changeState((short) 6);
        return true;
    }

    public final void dispose() {
    }

    public final void updateIdle() {
        if (isAnimationDone()) {
            // With hp at or below zero the finished animation leads to action 8 instead of back to
            // 0.
            if (vars[4] <= 0) {
                changeState((short) 8);
                return;
            }
            changeState((short) 0);
        }
    }

    public final void update() {
        if (isStanding() && isInRange()) {
            attackTargets();
        }
        Actor actor;
        // Spawns only on the first tick of frame 1, when hp is gone, the trigger holds and
        // vars[19] names a Turret; the copy is placed at this actor's x and its y plus 3.
        if (isStanding() && args[0] == 1
                && vars[4] <= 0
                && Collision.checkTrigger(vars[20])
                && (actor = Game.getActor(vars[19])) instanceof Turret) {
            Turret turret;
            (turret = (Turret) Game.spawnActor(actor, false)).moveTo(attr[8], (short) (attr[9] + 3));
        }
        if (isAnimationDone()) {
            // Flag 8192 marks it finished; canAct and attackTargets both skip actors carrying it.
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    private boolean attackTargets() {
        boolean result = false;
        short[] bounds = getBounds();
        // The main actor takes a 100 bonus and action 23 plus facing index; enemies take 200 and
        // action 13 plus facing index; other Destructibles take 200 with no forced action.
        if (Game.heroes[0] != null && !Game.heroes[0].hasFlag(8192) && Game.heroes[0].isActionable()
                && canHit(Game.heroes[0]) && Collision.intersects(bounds, Game.heroes[0].getBodyBounds())) {
            Game.heroes[0].facing = directionToward(Game.heroes[0].attr[8], attr[8]);
            Game.heroes[0].changeState((short) (23 + getSlope()));
            Game.heroes[0].receiveHit(this, 100);
            result = true;
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor;
            if ((actor = Game.getActor(Game.actorIds[i])) == null
                    || actor.hasFlag(8192) || !actor.isActionable()) {
                continue;
            }
            if (canHit(actor) && Collision.intersects(bounds, actor.getBodyBounds())) {
                if (actor instanceof Enemy) {
                    actor.facing = directionToward(actor.attr[8], attr[8]);
                    actor.changeState((short) (13 + getSlope()));
                    actor.receiveHit(this, 200);
                    result = true;
                }
                if (actor instanceof Destructible) {
                    actor.facing = directionToward(actor.attr[8], attr[8]);
                    actor.receiveHit(this, 200);
                    result = true;
                }
            }
        }
        return result;
    }

    public final boolean isActionable() {
        return (attr[3] == 6 || attr[3] == 8 || hasFlag(8192)) ? false : true;
    }

    public final byte[][] getFrameData() {
        return null;
    }

    public final boolean isBlocked() {
        return false;
    }
}
