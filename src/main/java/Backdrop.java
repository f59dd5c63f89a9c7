import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play area's background: one picture per stage, stacked in one sheet, each the size of the
 * bounds, and an overlay strip with one frame per stage that stands over the picture.
 */
public final class Backdrop extends BoardBase {
    public Image sheet;
    public Arrow overlay;
    public int stage;

    public Backdrop(Image sheet, Image overlay) {
        this.sheet = sheet;
        // One column of STAGE_COUNT frames, so each overlay frame is the sheet's height divided by
        // STAGE_COUNT.
        this.overlay = new Arrow(overlay, 1, GameConstants.STAGE_COUNT, 0, 1);
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The overlay is cut to the same play area as the picture.
        this.overlay.setBounds(x, y, width, height);
    }

    // row is where, from the top of the picture, the stage's overlay strip stands
    public final void setStage(int index, int row) {
        this.stage = index;
        this.overlay.frame = index;
        this.overlay.y = row;
    }

    // repaints that rectangle of the stage's picture
    public final void drawRegion(int x, int y, int w, int h, Graphics g) {
        g.setClip(this.clipX(x), this.clipY(y), this.clipWidth(x, w), this.clipHeight(y, h));
        // Stage n's picture starts n * boundsHeight down the sheet; with a 200-high area, stage 2
        // is drawn at boundsY - 400 so it lands on the area.
        g.drawImage(this.sheet, this.boundsX, this.boundsY - this.stage * this.boundsHeight,
                Graphics.LEFT | Graphics.TOP);
    }

    public final void drawOverlay(Graphics g) {
        // The overlay's x and y count from the area's top-left.
        this.overlay.paintPart(this.boundsX, this.boundsY, 0, 0, 0, 0, g);
    }
}
