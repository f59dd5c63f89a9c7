/*
 * Draws a panel whose background image is right-aligned within the panel width, plus a numeric
 * indicator and three square tiles laid out around a base point. If the panel is wider than the
 * image, the image's left columns also fill the gap on the left. Setters only store state and
 * raise dirty flags; paintIndicator and paintArrows redraw a part only while its flag is set,
 * first restoring the background under that part. paint forces both flags, so a full repaint
 * always redraws everything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel extends BoardBase {
	public Image background;
	public Image tiles;
	public int imageWidth;
	public int srcX = 0;
	public int srcY = 0;
	public int srcW = 0;
	public int srcH = 0;
	public Arrow arrow;
	public int value = 0;
	public int startValue = 0;
	public boolean indicatorDirty;
	public int arrowBaseX;
	public int arrowBaseY;
	public int arrowStep;
	public int[] values = new int[3];
	public int[] arrowXs = new int[3];
	public int[] arrowYs = new int[3];
	public boolean arrowsDirty;

	public HudPanel(Image backgroundImage, Image indicatorImage, Image tileImage, int width, int frame, int digits,
			int valueX, int valueY, int tilesX, int tilesY) {
		this.background = backgroundImage;
		this.tiles = tileImage;
		this.imageWidth = this.background.getWidth();
		super.width = width;
		super.height = this.background.getHeight();
		this.arrow = new Arrow(indicatorImage, 10, 2, frame, digits);
		this.arrow.x = valueX;
		this.arrow.y = valueY;
		// Tile positions are given relative to the image, so they are moved by the right-alignment
		// offset: width 240, image 200, tilesX 50 gives 90.
		this.arrowBaseX = tilesX + (super.width - this.imageWidth);
		this.arrowBaseY = tilesY;
		// Tiles are square, with a side equal to the tile strip's width, and arrowStep is also the
		// spacing between tile slots.
		this.arrowStep = tileImage.getWidth();
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		this.arrow.setBounds(x, y, w, h);
	}

	public final void setSource(int x, int y, int w, int h) {
		this.srcX = x;
		this.srcY = y;
		this.srcW = w;
		this.srcH = h;
	}

	public final boolean contains(int x, int y) {
		// Strict comparisons, so points exactly on the panel's edge do not count as inside.
		return x > super.x && x < super.x + super.width && y > super.y
				&& y < super.y + super.height;
	}

	public final void setValue(int value) {
		this.value = value;
		this.indicatorDirty = true;
	}

	public final void raiseValue(int value) {
		// Only an increase is stored; an equal or lower value leaves the indicator untouched.
		if (this.value < value) {
			this.value = value;
			this.indicatorDirty = true;
		}
	}

	/**
	 * The argument must hold at least three entries; only the first three are copied, and the tile
	 * layout is reset to the default arrangement.
	 */
	public final void setValues(int[] values) {
		for (int i = 0; i < 3; ++i) {
			this.values[i] = values[i];
		}

		this.updatePoints();
	}

	private void updatePoints() {
		// Default layout is a vertical column with tile 2 on top, tile 1 in the middle and tile 0
		// at the bottom, one arrowStep apart.
		this.arrowXs[0] = this.arrowBaseX;
		this.arrowYs[0] = this.arrowBaseY + this.arrowStep * 2;
		this.arrowXs[2] = this.arrowBaseX;
		this.arrowYs[2] = this.arrowBaseY;
		this.arrowXs[1] = this.arrowBaseX;
		this.arrowYs[1] = this.arrowBaseY + this.arrowStep;
		this.arrowsDirty = true;
	}

	public final void setDirection(int direction) {
		// Tile 1 stays at the centre in every case. Cases 1 and 3 put tiles 0 and 2 above and
		// below it, cases 2 and 4 put them right and left of it. Any other value changes nothing
		// but still marks the tiles for redraw.
		switch (direction) {
		case 1:
			this.arrowXs[0] = this.arrowBaseX;
			this.arrowYs[0] = this.arrowBaseY;
			this.arrowXs[2] = this.arrowBaseX;
			this.arrowYs[2] = this.arrowBaseY + this.arrowStep * 2;
			break;
		case 2:
			this.arrowXs[0] = this.arrowBaseX + this.arrowStep;
			this.arrowYs[0] = this.arrowBaseY + this.arrowStep;
			this.arrowXs[2] = this.arrowBaseX - this.arrowStep;
			this.arrowYs[2] = this.arrowBaseY + this.arrowStep;
			break;
		case 3:
			this.arrowXs[0] = this.arrowBaseX;
			this.arrowYs[0] = this.arrowBaseY + this.arrowStep * 2;
			this.arrowXs[2] = this.arrowBaseX;
			this.arrowYs[2] = this.arrowBaseY;
			break;
		case 4:
			this.arrowXs[0] = this.arrowBaseX - this.arrowStep;
			this.arrowYs[0] = this.arrowBaseY + this.arrowStep;
			this.arrowXs[2] = this.arrowBaseX + this.arrowStep;
			this.arrowYs[2] = this.arrowBaseY + this.arrowStep;
			break;
		default:
			break;
		}

		this.arrowsDirty = true;
	}

	public final void paint(Graphics g) {
		this.drawClipped(this.background, super.width - this.imageWidth, 0,
				super.width - this.imageWidth, 0, this.imageWidth, super.height, g);
		// The image is drawn at x 0 and clipped to the gap's width, so its leftmost columns cover
		// the uncovered strip.
		if (this.imageWidth < super.width) {
			this.drawClipped(this.background, 0, 0, 0, 0, super.width
					- this.imageWidth, super.height, g);
		}

		this.indicatorDirty = true;
		this.paintIndicator(g);
		this.arrowsDirty = true;
		this.paintArrows(g);
	}

	public final void paintIndicator(Graphics g) {
		if (this.indicatorDirty) {
			// Erases the old number by redrawing the background only inside the indicator's
			// rectangle.
			this.drawClipped(this.background, super.width - this.imageWidth, 0,
					this.arrow.x, this.arrow.y, this.arrow.width, this.arrow.height, g);
			this.arrow.setValue(this.value);
			this.arrow.paint(super.x, super.y, g);
			this.indicatorDirty = false;
		}
	}

	public final void paintArrows(Graphics g) {
		if (this.arrowsDirty) {
			// Erases a square three steps wide, starting one step left of the base point, which
			// covers every slot that setDirection can use.
			this.drawClipped(this.background, super.width - this.imageWidth, 0,
					this.arrowBaseX - this.arrowStep, this.arrowBaseY, this.arrowStep * 3,
					this.arrowStep * 3, g);

			// each tile is picked from the vertical strip by its value
			for (int i = 0; i < 3; ++i) {
				// The strip is shifted up so the clip window shows row value-1 below 6, or value-3
				// from 6 up: value 2 shows row 1, value 6 shows row 3.
				this.drawClipped(this.tiles, this.arrowXs[i], this.arrowYs[i]
						- (this.values[i] - (this.values[i] < 6 ? 1 : 3))
						* this.arrowStep, this.arrowXs[i], this.arrowYs[i],
						this.arrowStep, this.arrowStep, g);
			}

			this.arrowsDirty = false;
		}

	}

	public final void paintFrame(int frame, Graphics g) {
		// Frame 1 clips at the panel's left edge and ignores srcX; any other frame clips at srcX
		// inside the right-aligned image. With the default zero source size, nothing is drawn.
		if (frame == 1) {
			this.drawClipped(this.background, super.width - this.imageWidth, 0, 0,
					this.srcY, this.srcW, this.srcH, g);
		} else {
			this.drawClipped(this.background, super.width - this.imageWidth, 0,
					super.width - this.imageWidth + this.srcX, this.srcY, this.srcW,
					this.srcH, g);
		}

	}

	// draws the image at (dx, dy) clipped to the rectangle at (sx, sy), all relative to the panel
	private void drawClipped(Image img, int dx, int dy, int sx, int sy, int w,
			int h, Graphics g) {
		g.setClip(this.clipX(super.x + sx), this.clipY(super.y + sy),
				this.clipWidth(super.x + sx, w), this.clipHeight(super.y + sy, h));
		g.drawImage(img, super.x + dx, super.y + dy, Graphics.TOP | Graphics.LEFT);
	}
}
