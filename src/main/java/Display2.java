import javax.microedition.lcdui.Font;

/** The menu font. */
public final class Display2 {
    public static Font font = Font.getDefaultFont();
}
