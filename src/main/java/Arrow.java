import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from an image of columns x rows equal frames; width and height are one frame's.
 * It also draws a number, one frame a digit, from a sheet with the digits 0 to 9 in a row.
 */
public class Arrow extends BoardBase {
    public Image image;
    public int columns;
    public int frame;
    public int digits;
    public int value;

    // frame is the frame shown first, and for a number the sheet row its digits come from;
    // digits is how many places a number takes, zero-padded so each repaint covers the last.
    public Arrow(Image image, int columns, int rows, int frame, int digits) {
        this.image = image;
        this.columns = columns;
        // Frames are a whole number of pixels: a 64-pixel-wide sheet of 10 columns gives 6-pixel
        // frames, and its last 4 pixels are never shown.
        this.width = image.getWidth() / columns;
        this.height = image.getHeight() / rows;
        this.frame = frame;
        this.digits = digits;
    }

    // Draws the part of the frame that starts offX, offY into it, w by h; 0 means to the frame's
    // edge. The part lands where it stands in the whole frame at baseX + x, baseY + y.
    public final void paintPart(int baseX, int baseY, int offX, int offY, int w, int h, Graphics g) {
        this.drawFrame(this.frame, baseX + this.x, baseY + this.y, offX, offY, w, h, g);
    }

    /**
     * The right and bottom edges are outside, so two sprites that touch never both claim a point.
     */
    public final boolean hit(int baseX, int baseY, int px, int py) {
        return px >= baseX + this.x && px < baseX + this.x + this.width
                && py >= baseY + this.y && py < baseY + this.y + this.height;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void paint(int baseX, int baseY, Graphics g) {
        int rest = this.value;
        // Places fill from the right, each taking the lowest digit left: value 42 in three places
        // draws 0, 4, 2, and digits beyond the places are dropped.
        for (int i = this.digits - 1; i > -1; --i) {
            // Digit d of sheet row frame is frame frame * columns + d; with 10 columns, row 1's
            // digit 4 is frame 14.
            this.drawFrame(this.frame * this.columns + rest % 10, baseX + this.x + i * this.width,
                    baseY + this.y, 0, 0, 0, 0, g);
            rest /= 10;
        }
    }

    private void drawFrame(int index, int left, int top, int offX, int offY, int w, int h, Graphics g) {
        int partW = w == 0 ? this.width - offX : w;
        int partH = h == 0 ? this.height - offY : h;
        g.setClip(this.clipX(left + offX), this.clipY(top + offY),
                this.clipWidth(left + offX, partW), this.clipHeight(top + offY, partH));
        // The whole sheet is shifted so the frame's top-left lands at left, top; the clip set
        // above lets only that frame's part through.
        g.drawImage(this.image, left - index % this.columns * this.width,
                top - index / this.columns * this.height, Graphics.LEFT | Graphics.TOP);
    }
}
