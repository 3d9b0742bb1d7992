import javax.microedition.lcdui.Graphics;

/**
 * 文字渲染类
 * 提供文字渲染接口，支持普通文字和描边文字两种渲染模式。
 * 根据FontRenderer的设置自动切换渲染方式。
 */
public final class TextRenderer {
    // ========== 普通文字渲染 ==========

    /**
     * 绘制普通文字
     * 根据FontRenderer的开关选择渲染方式
     *
     * @param g 画笔对象
     * @param text 要绘制的文字
     * @param x X坐标
     * @param y Y坐标
     * @param anchor 锚点
     * @param color 文字颜色
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // With FontRenderer enabled, the text is drawn through it with no outline. Otherwise the
        // platform font draws it.
        if (FontRenderer.enabled) {
            drawTextPlain(g, text, x, y, anchor, color);
        } else {
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * 绘制普通文字
     * 始终使用FontRenderer渲染
     *
     * @param g 画笔对象
     * @param text 要绘制的文字
     * @param x X坐标
     * @param y Y坐标
     * @param anchor 锚点
     * @param color 文字颜色
     */
    public static final void drawTextPlain(Graphics g, String text, int x, int y, int anchor, int color) {
        // -1表示无描边
        // 0表示普通文字类型
        FontRenderer.drawString(g, text, x, y, anchor, color, -1, (byte) 0);
    }

    // ========== 描边文字渲染 ==========

    /**
     * 绘制带描边的文字
     * 根据FontRenderer设置自动选择渲染模式
     * 描边颜色参数<0时表示无描边
     *
     * @param g 画笔对象
     * @param text 要绘制的文字
     * @param x X坐标
     * @param y Y坐标
     * @param anchor 锚点
     * @param color 文字颜色
     * @param outlineColor 描边颜色（<0表示无描边）
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // Any negative outlineColor, including a colour with the top bit set such as 0xFF000000,
        // is treated as no outline.
        if (FontRenderer.enabled) {
            // FontRenderer渲染模式
            // 当outlineColor<0时，类型为0（无描边）
            // 当outlineColor>=0时，类型为1（有描边）
            FontRenderer.drawString(g, text, x, y, anchor, color, outlineColor, (byte)(outlineColor < 0 ? 0 : 1));
        } else {
            // Graphics直接渲染模式
            if (outlineColor >= 0) {
                // 绘制上下左右四个方向的描边
                g.setColor(outlineColor);
                // 右
                g.drawString(text, x + 1, y, anchor);
                // 左
                g.drawString(text, x - 1, y, anchor);
                // 下
                g.drawString(text, x, y + 1, anchor);
                // 上
                g.drawString(text, x, y - 1, anchor);
            }
            // 绘制主文字
            g.setColor(color);
            // This call leaves the Graphics colour set to color.
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * 绘制带描边的文字（原始模式）
     * 无论FontRenderer设置如何，都使用原始的Graphics.drawString渲染
     * 描边颜色参数<0时表示无描边
     *
     * @param g 画笔对象
     * @param text 要绘制的文字
     * @param x X坐标
     * @param y Y坐标
     * @param anchor 锚点
     * @param color 文字颜色
     * @param outlineColor 描边颜色（<0表示无描边）
     */
    public static final void drawOutlinedTextRaw(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // Draws the same way as the fallback branch of drawOutlinedText, whatever
        // FontRenderer.enabled is set to.
        if (outlineColor >= 0) {
            // 绘制上下左右四个方向的描边
            g.setColor(outlineColor);
            // 右
            g.drawString(text, x + 1, y, anchor);
            // 左
            g.drawString(text, x - 1, y, anchor);
            // 下
            g.drawString(text, x, y + 1, anchor);
            // 上
            g.drawString(text, x, y - 1, anchor);
        }
        // 绘制主文字
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
