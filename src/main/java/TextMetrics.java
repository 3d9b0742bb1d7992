import javax.microedition.lcdui.Font;

/** Line height of the platform font. */
public final class TextMetrics {
    public static int lineHeight = Font.getDefaultFont().getHeight();
}
