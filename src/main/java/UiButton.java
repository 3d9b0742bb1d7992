/**
 * An actor with no movement, blocking or action of its own that takes over Game.activeActor when
 * trigger() was called or the first hero's point lies inside its bounds. On takeover, tick resets
 * the previous active actor's focus and flags and returns true once.
 */
public final class UiButton extends Actor {
    private boolean triggered;

    @Override
    public final void init() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final boolean isBlocked() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return new byte[][]{Actor.stateHeader, new byte[0]};
    }

    public final void trigger() {
        this.triggered = true;
    }

    @Override
    public final boolean tick() {
        // If this button is not currently active
        if (Game.activeActor != this) {
            // The hero's attr[8] and attr[9] serve as the point tested against this button's
            // bounds.
            Actor player = Game.heroes[0];
            short[] uiRect = getBounds();

            // Check if triggered via code or collision with player
            if (this.triggered || Collision.contains(player.attr[8], player.attr[9], uiRect)) {

                // Deactivate the previously active actor
                if (Game.activeActor != null && Game.activeActor != this) {
                    // The old actor loses its focus index, gets flag 0x2000 set, and has flags 8
                    // and 16 cleared before control moves here.
                    Game.activeActor.focusIndex = -1;
                    Game.activeActor.setFlag(0x2000);
                    Game.activeActor.clearFlag(8);
                    Game.activeActor.clearFlag(16);
                }

                // activeIndex is looked up from this actor's attr[1] so the index and the actor
                // reference stay in step.
                Game.activeIndex = Game.indexOf(this.attr[1]);
                Game.activeActor = this;
                // A trigger counts once.
                this.triggered = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isActionable() {
        return false;
    }
}
