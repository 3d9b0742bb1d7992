/** Line height of the platform font. */
public final class TextMetrics {
    public static int lineHeight = javax.microedition.lcdui.Font.getDefaultFont().getHeight();
}
