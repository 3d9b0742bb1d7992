/**
 * Actor that only checks expiry: no drawing, blocking, acting or frame data.
 */
public final class InertActor extends Actor {

    public final void init() {
    }

    public final boolean tick() {
        checkExpired();
        return false;
    }

    public final void render() {
    }

    public final boolean isBlocked() {
        return false;
    }

    public final boolean isActionable() {
        return false;
    }

    public final byte[][] getFrameData() {
        return null;
    }
}
