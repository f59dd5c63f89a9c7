/**
 * A part of the screen. x, y, width and height place it; setBounds records the rectangle it may
 * draw in, and the clip methods cut a rectangle down to that one before a part sets its clip.
 */
public class BoardBase {
    public int x;
    public int y;
    public int width;
    public int height;
    public int boundsX;
    public int boundsY;
    public int boundsWidth;
    public int boundsHeight;

    public void setBounds(int x, int y, int width, int height) {
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
    }

    public final int clipX(int x) {
        // The left edge moves in to the bounds; clipWidth measures from this moved edge.
        return Math.max(x, this.boundsX);
    }

    public final int clipY(int y) {
        return Math.max(y, this.boundsY);
    }

    // A rectangle wholly outside the bounds gets a width of 0, so nothing is drawn.
    public final int clipWidth(int x, int width) {
        // With bounds 0 to 176, x 170 and width 18 give 6; x -5 and width 18 give 13.
        return Math.max(0, Math.min(x + width, this.boundsX + this.boundsWidth) - this.clipX(x));
    }

    public final int clipHeight(int y, int height) {
        return Math.max(0, Math.min(y + height, this.boundsY + this.boundsHeight) - this.clipY(y));
    }
}
