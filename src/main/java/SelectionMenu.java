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
     * box, and a null entry throws. maxi picks the palette row, so it must be 0 to 2.
     */
    public void setLines(String[] startx, int maxi, boolean endx) {
        lines = startx;
        int maxc = 0;
        for (int index = 0; index < lines.length; index++) {
            if (maxc < lines[index].length()) {
                maxc = lines[index].length();
            }
        }
        layout(lines, maxc, lines.length, maxi, endx);
    }

    /**
     * Width is the character count times GameCanvas.fontWidth, plus 3 px of frame on each side.
     * For example, 10 characters at a fontWidth of 6 give boxWidth 60 and totalWidth 66.
     */
    private void layout(String[] lines, int sx, int sy, int maxi, boolean mini) {
        this.lines = lines;
        int cw = sx * GameCanvas.fontWidth;
        int lh = sy * GameCanvas.fontHeight;
        style = maxi;
        boxed = mini;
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

    public final void setColors(int a, int b) {
        textColor = a;
        selectedColor = b;
    }

    /**
     * s uses the Graphics anchor bits (8 RIGHT, 1 HCENTER, 0x20 BOTTOM, 2 VCENTER) to shift the
     * origin by the full or half box size. The shift changes the stored origin, so setOrigin must
     * run again before each anchored paint. l is the highlighted line; a value outside 0..length-1
     * highlights none.
     */
    public void paint(Graphics g, int s, int l) {
        if ((s & 8) != 0) {
            originX -= totalWidth;
        } else if ((s & 1) != 0) {
            originX -= totalWidth >> 1;
        }
        if ((s & 0x20) != 0) {
            originY -= totalHeight;
        } else if ((s & 2) != 0) {
            originY -= totalHeight >> 1;
        }
        textX = originX + 3;
        textY = originY + 3;
        drawFrame(g, style);
        if (lines != null) {
            for (int index = 0; index < lines.length; index++) {
                if (l == index) {
                    g.setColor(selectedColor);
                } else {
                    g.setColor(textColor);
                }
                g.drawString(lines[index], textX,
                        textY + (GameCanvas.fontHeight * index), 20);
            }
        }
    }

    private final void drawFrame(Graphics g, int t) {
        // Three outlines are drawn one pixel apart, widening outward. The fill drawn afterwards
        // covers the corner dots of the innermost outline.
        drawBorder(g, palette[t][1], textX, textY, boxWidth, boxHeight);
        drawBorder(g, palette[t][2], textX - 1, textY - 1, boxWidth + 2,
                boxHeight + 2);
        drawBorder(g, palette[t][3], textX - 2, textY - 2,
                boxWidth + 4,
                boxHeight + 4);
        g.setColor(palette[t][0]);
        g.fillRect(textX, textY, boxWidth, boxHeight);
        // Only palette row 0 has a non-zero fifth entry, and that entry is used for these corner
        // marks.
        if (t == 0) {
            drawCorner(g, palette[t][4], textX, textY, 20);
            drawCorner(g, palette[t][4], textX + boxWidth - 1, textY,
                    24);
            drawCorner(g, palette[t][4], textX, textY + boxHeight - 1,
                    36);
            drawCorner(g, palette[t][4], textX + boxWidth - 1,
                    textY + boxHeight - 1, 40);
        }
    }

    /**
     * l, r, b and change are x, y, width and height. The lines go just outside the rectangle, and
     * the dots sit on its inner corners.
     */
    private static final void drawBorder(Graphics g, int c, int l, int r, int b, int change) {
        g.setColor(c);
        g.fillRect(l + 0, r - 1, b - 0, 1);
        g.fillRect(l + 0, r + change, b - 0, 1);
        g.fillRect(l - 1, r + 0, 1, change - 0);
        g.fillRect(l + b, r + 0, 1, change - 0);
        GameCanvas.drawPoint(g, l + 0, r + 0);
        GameCanvas.drawPoint(g, (l + b) - 1, r + 0);
        GameCanvas.drawPoint(g, l + 0, (r + change) - 1);
        GameCanvas.drawPoint(g, (l + b) - 1, (r + change) - 1);
    }

    // t is a Graphics anchor: 20 = top-left, 24 = top-right, 36 = bottom-left, 40 = bottom-right
    private static final void drawCorner(Graphics g, int c, int x, int y, int t) {
        g.setColor(c);
        GameCanvas.drawPoint(g, x, y);
        switch (t) {
            case 20:
                GameCanvas.drawPoint(g, x, y + 2);
                GameCanvas.drawPoint(g, x + 1, y + 1);
                GameCanvas.drawPoint(g, x + 2, y);
                break;

            case 24:
                GameCanvas.drawPoint(g, x, y + 2);
                GameCanvas.drawPoint(g, x - 1, y + 1);
                GameCanvas.drawPoint(g, x - 2, y);
                break;

            case 36:
                GameCanvas.drawPoint(g, x, y - 2);
                GameCanvas.drawPoint(g, x + 1, y - 1);
                GameCanvas.drawPoint(g, x + 2, y);
                break;

            case 40:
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
