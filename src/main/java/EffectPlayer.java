import java.util.Vector;

/** Moves the orbs that are flying to the hero while the menu holds the hero's own update. */
public final class EffectPlayer {
    public static void update(Vector effects) {
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            if (effect.phase == 1) {
                effect.moveToTarget();
            }
        }
    }
}
