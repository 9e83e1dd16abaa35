import javax.microedition.lcdui.Graphics;

/**
 * Box of text lines drawn inside a three-layer frame. One line can be drawn in the highlight
 * colour.
 */
public final class SelectionMenu {

    public SelectionMenu() {
    }

    /**
     * Sizes the box to the longest line and the number of lines. An empty array gives a zero-sized
     * box, and a null entry throws. style picks the palette row, so it must be 0 to 2.
     */
    public void setLines(String[] lines, int style, boolean boxed) {
        this.lines = lines;
        int longest = 0;
        for (int index = 0; index < lines.length; index++) {
            if (longest < lines[index].length()) {
                longest = lines[index].length();
            }
        }
        layout(lines, longest, lines.length, style, boxed);
    }

    /**
     * Width is the character count times GameCanvas.fontWidth, plus 3 px of frame on each side.
     * For example, 10 characters at a fontWidth of 6 give boxWidth 60 and totalWidth 66.
     */
    private void layout(String[] lines, int columns, int rows, int style, boolean boxed) {
        this.lines = lines;
        int cw = columns * GameCanvas.fontWidth;
        int lh = rows * GameCanvas.fontHeight;
        this.style = style;
        this.boxed = boxed;
        boxWidth = cw;
        boxHeight = lh;
        totalWidth = cw + 6;
        totalHeight = lh + 6;
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        textX = originX + 3;
        textY = originY + 3;
    }

    public final void setColors(int textColor, int selectedColor) {
        this.textColor = textColor;
        this.selectedColor = selectedColor;
    }

    /**
     * The anchor shifts the origin by the full or half box size. The shift changes the stored
     * origin, so setOrigin must run again before each anchored paint. selected is the highlighted
     * line; a value outside 0..length-1 highlights none.
     */
    public void paint(Graphics g, int anchor, int selected) {
        if ((anchor & Graphics.RIGHT) != 0) {
            originX -= totalWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            originX -= totalWidth >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            originY -= totalHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            originY -= totalHeight >> 1;
        }
        textX = originX + 3;
        textY = originY + 3;
        drawFrame(g, style);
        if (lines != null) {
            for (int index = 0; index < lines.length; index++) {
                if (selected == index) {
                    g.setColor(selectedColor);
                } else {
                    g.setColor(textColor);
                }
                g.drawString(lines[index], textX,
                        textY + (GameCanvas.fontHeight * index), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private final void drawFrame(Graphics g, int style) {
        // Three outlines are drawn one pixel apart, widening outward. The fill drawn afterwards
        // covers the corner dots of the innermost outline.
        drawBorder(g, palette[style][1], textX, textY, boxWidth, boxHeight);
        drawBorder(g, palette[style][2], textX - 1, textY - 1, boxWidth + 2,
                boxHeight + 2);
        drawBorder(g, palette[style][3], textX - 2, textY - 2,
                boxWidth + 4,
                boxHeight + 4);
        g.setColor(palette[style][0]);
        g.fillRect(textX, textY, boxWidth, boxHeight);
        // Only palette row 0 has a non-zero fifth entry, and that entry is used for these corner
        // marks.
        if (style == 0) {
            drawCorner(g, palette[style][4], textX, textY, Graphics.TOP | Graphics.LEFT);
            drawCorner(g, palette[style][4], textX + boxWidth - 1, textY,
                    Graphics.TOP | Graphics.RIGHT);
            drawCorner(g, palette[style][4], textX, textY + boxHeight - 1,
                    Graphics.BOTTOM | Graphics.LEFT);
            drawCorner(g, palette[style][4], textX + boxWidth - 1,
                    textY + boxHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * The lines go just outside the rectangle, and the dots sit on its inner corners.
     */
    private static final void drawBorder(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x + 0, y - 1, w - 0, 1);
        g.fillRect(x + 0, y + h, w - 0, 1);
        g.fillRect(x - 1, y + 0, 1, h - 0);
        g.fillRect(x + w, y + 0, 1, h - 0);
        GameCanvas.drawPoint(g, x + 0, y + 0);
        GameCanvas.drawPoint(g, (x + w) - 1, y + 0);
        GameCanvas.drawPoint(g, x + 0, (y + h) - 1);
        GameCanvas.drawPoint(g, (x + w) - 1, (y + h) - 1);
    }

    // anchor names the corner: top-left, top-right, bottom-left or bottom-right
    private static final void drawCorner(Graphics g, int color, int x, int y, int anchor) {
        g.setColor(color);
        GameCanvas.drawPoint(g, x, y);
        switch (anchor) {
            case Graphics.TOP | Graphics.LEFT:
                GameCanvas.drawPoint(g, x, y + 2);
                GameCanvas.drawPoint(g, x + 1, y + 1);
                GameCanvas.drawPoint(g, x + 2, y);
                break;

            case Graphics.TOP | Graphics.RIGHT:
                GameCanvas.drawPoint(g, x, y + 2);
                GameCanvas.drawPoint(g, x - 1, y + 1);
                GameCanvas.drawPoint(g, x - 2, y);
                break;

            case Graphics.BOTTOM | Graphics.LEFT:
                GameCanvas.drawPoint(g, x, y - 2);
                GameCanvas.drawPoint(g, x + 1, y - 1);
                GameCanvas.drawPoint(g, x + 2, y);
                break;

            case Graphics.BOTTOM | Graphics.RIGHT:
                GameCanvas.drawPoint(g, x, y - 2);
                GameCanvas.drawPoint(g, x - 1, y - 1);
                GameCanvas.drawPoint(g, x - 2, y);
                break;
        }
    }

    private static final int palette[][] = {
        {3692672, 3145768, 16572290, 0, 16494851}, // 3692672 = Menü hintergrundfarbe
        {16759094, 2236705, 12500348, 2236705, 0},
        {12764023, 2236705, 13819577, 2236705, 0}
    };
    private String lines[];
    private int selectedColor;
    private int textColor;
    private int originX;
    private int originY;
    private int boxWidth;
    private int boxHeight;
    private int totalWidth;
    private int totalHeight;
    private int textX;
    private int textY;
    private int style;
    private boolean boxed;
}
