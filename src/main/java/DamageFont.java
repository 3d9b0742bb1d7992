import javax.microedition.lcdui.Image;

/** The digit strip of the floating damage numbers. */
public final class DamageFont {
    public static Image digits = Collision.loadImage("damage", false);
}
