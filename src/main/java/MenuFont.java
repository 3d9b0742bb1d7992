import javax.microedition.lcdui.Font;

/** The menu font. */
public final class MenuFont {
    public static Font font = Font.getDefaultFont();
}
