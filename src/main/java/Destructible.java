public final class Destructible extends Actor {
    static {
        short[][] table = {
            { 0 }, new short[0], new short[0], new short[0],
            new short[0], new short[0], { 1 }, new short[0], { 2 }
        };
    }

    public final void init() {
        // stats[4] and stats[5] both start at data[23]; stats[19] names an actor to spawn and
        // stats[20] a trigger, both read in update.
        stats = new short[21];
        stats[5] = stats[4] = (short) data[23];
        stats[19] = data[21];
        stats[20] = data[22];
        setAction((short) data[7]);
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

    public final boolean attack(Actor attacker, int damage) {
        // Hits are ignored while data[3] is 6 or 8, the codes this class passes to setAction on
        // being hit and on breaking.
        if (data[3] == 6 || data[3] == 8) {
            return false;
        }
        // Damage is the attacker's power plus the extra amount passed in.
        changeHp(-(attacker.getAttackPower() + damage));
        setAction((short) 6);
        return true;
    }

    public final void dispose() {
    }

    public final void updateIdle() {
        if (isAnimationDone()) {
            // With hp at or below zero the finished animation leads to action 8 instead of back to
            // 0.
            if (stats[4] <= 0) {
                setAction((short) 8);
                return;
            }
            setAction((short) 0);
        }
    }

    public final void update() {
        if (isFrameStart() && isAttackFrame()) {
            attackTargets();
        }
        Actor actor;
        // Spawns only on the first tick of frame 1, when hp is gone, the trigger holds and
        // stats[19] names a Turret; the copy is placed at this actor's x and its y plus 3.
        if (isFrameStart() && getFrame() == 1
                && stats[4] <= 0
                && Collision.checkTrigger(stats[20])
                && (actor = Game.getActor(stats[19])) instanceof Turret) {
            Turret turret;
            (turret = (Turret) Game.spawnActor(actor, false)).moveTo(data[8], (short) (data[9] + 3));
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
        short[] bounds = getAttackBox();
        // The main actor takes a 100 bonus and action 23 plus facing index; enemies take 200 and
        // action 13 plus facing index; other Destructibles take 200 with no forced action.
        if (Game.mainActor != null && !Game.mainActor.hasFlag(8192) && Game.mainActor.canAct()
                && canHit(Game.mainActor) && Collision.intersects(bounds, Game.mainActor.getBodyBox())) {
            Game.mainActor.facing = directionBetween(Game.mainActor.data[8], data[8]);
            Game.mainActor.setAction((short) (23 + getFacingIndex()));
            Game.mainActor.attack(this, 100);
            result = true;
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor;
            if ((actor = Game.getActor(Game.actorIds[i])) == null
                    || actor.hasFlag(8192) || !actor.canAct()) {
                continue;
            }
            if (canHit(actor) && Collision.intersects(bounds, actor.getBodyBox())) {
                if (actor instanceof Enemy) {
                    actor.facing = directionBetween(actor.data[8], data[8]);
                    actor.setAction((short) (13 + getFacingIndex()));
                    actor.attack(this, 200);
                    result = true;
                }
                if (actor instanceof Destructible) {
                    actor.facing = directionBetween(actor.data[8], data[8]);
                    actor.attack(this, 200);
                    result = true;
                }
            }
        }
        return result;
    }

    public final boolean canAct() {
        return (data[3] == 6 || data[3] == 8 || hasFlag(8192)) ? false : true;
    }

    public final byte[][] getFrameData() {
        return null;
    }

    public final boolean isBlocked() {
        return false;
    }
}
