/*
 * Draws a sprite image with a BitmapText label on top of it. paintLabel paints the image at a base
 * position, places the label relative to the sprite using a fixed offset or centring on each axis,
 * then renders it. setBounds passes the same bounds to both.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabeledSprite extends Arrow {

    public LabeledSprite(Image image, int width, int height, BitmapText text, int offsetX, int offsetY) {
        super(image, width, height, 0, 0);
        label = text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        label.setBounds(x, y, width, height);
    }

    /**
     * Only the left value is kept, and labelOffset is the height minus it, so height 30 and left 4
     * give 26.
     */
    public final void setLabelPadding(int top, int right, int bottom, int left) {
        labelPadding = left;
        labelOffset = height - labelPadding;
    }

    public final void setText(String value, int style) {
        label.setText(value);
        textStyle = style;
    }

    // An offset of -1000 centres the label on that axis.
    public final void paintLabel(int baseX, int baseY, Graphics graphics) {
        super.paintPart(baseX, baseY, 0, 0, 0, 0, graphics);
        // For example, width 60, a label width of 20 and offsetX -1000 put the label 20 pixels
        // right of the sprite's x.
        label.x = baseX + x + (offsetX == -1000 ? (width - label.width) / 2 : offsetX);
        label.y = baseY + y + (offsetY == -1000 ? (height - label.height) / 2 : offsetY);
        label.render(graphics);
    }

    public BitmapText label;
    public int textStyle;
    public int offsetX;
    public int offsetY;
    public int labelPadding = 0;
    public int labelOffset = 0;
    public int itemId;
}
