/*
 * Draws a horizontal progress bar made of two end caps and a fill track between them, filled in
 * proportion to value over total. The value can only rise until reset, and each rise recomputes
 * the filled width in pixels. The track is painted as two halves, and each half is split into a
 * filled and an empty part. When the right state is 7, the right cap carries a level number
 * instead of its plain frame. Dirty flags limit partial repaints, as in the fill and icon paints.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends BoardBase {
	public Arrow leftCap;
	public int leftState;
	public int leftExtra;
	public Arrow rightCap;
	public int rightState;
	public int rightExtra;
	public Arrow fill;
	public int trackWidth;
	public int barInset;
	public int total = 100;
	public int value = 0;
	public float percent = 0.0F;
	public int filledWidth = 0;
	public boolean fillDirty = false;
	public Arrow icon;
	public int level = 1;
	public boolean iconDirty = false;

	public ProgressBar(Image caps, Image fill, Image icon, int rows, int width,
			int iconFrame, int iconDigits) {
		super.width = width;
		this.leftCap = new Arrow(caps, rows, 2, 0, 1);
		this.rightCap = new Arrow(caps, rows, 2, 0, 1);
		this.rightCap.x = super.width - this.rightCap.width;
		super.height = this.leftCap.height;
		this.fill = new Arrow(fill, 2, 2, 0, 1);
		this.fill.x = this.leftCap.x + this.leftCap.width;
		// The fill is aligned to the bottom edge of the caps.
		this.fill.y = this.leftCap.height - this.fill.height;
		// Simplifies to width minus twice the left cap width: width 100 with 10-pixel caps gives
		// an 80-pixel track.
		this.trackWidth = this.fill.width
				+ (super.width - (this.leftCap.width * 2 + this.fill.width));
		this.barInset = this.fill.height;
		this.icon = new Arrow(icon, 10, 2, iconFrame, iconDigits);
		// Centres the level number on the right cap.
		this.icon.x = this.rightCap.x + (this.rightCap.width - this.icon.width) / 2;
		this.icon.y = (this.rightCap.height - this.icon.height) / 2;
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		this.leftCap.setBounds(x, y, w, h);
		this.fill.setBounds(x, y, w, h);
		this.rightCap.setBounds(x, y, w, h);
		this.icon.setBounds(x, y, w, h);
	}

	public final void setState(int leftState, int leftExtra, int rightState,
			int rightExtra) {
		this.leftState = leftState;
		this.leftExtra = leftExtra;
		// State 7 selects frame 0 on the left and frame 1 on the right; any other state is used
		// directly as the frame.
		this.leftCap.frame = this.leftState == 7 ? 0 : this.leftState;
		this.rightState = rightState;
		this.rightExtra = rightExtra;
		this.rightCap.frame = this.rightState == 7 ? 1 : this.rightState;
	}

	public final boolean hitLeft(int x, int y) {
		return this.leftCap.hit(super.x, super.y, x, y);
	}

	public final boolean hitRight(int x, int y) {
		return this.rightCap.hit(super.x, super.y, x, y);
	}

	public final boolean hitKnob(int x, int y) {
		return this.fill.hit(super.x, super.y, x, y);
	}

	public final void reset(int total) {
		this.total = total;
		this.value = 0;
		this.percent = 0.0F;
		this.filledWidth = 0;
	}

	public final void setValue(int value) {
		// Only values above the current one are taken, so the new value is always positive and the
		// division below never divides by zero.
		if (value > this.value) {
			this.value = value;
			// Equals 100*value/total: total 200 and value 50 give 25. The result is clamped to 100
			// on the next line.
			this.percent = 100.0F / ((float) this.total / this.value);
			this.percent = this.percent > 100.0F ? 100.0F : this.percent;
			// Rounding up means any non-zero share fills at least one pixel: 25% of 80 gives 20.
			this.filledWidth = (int) Math.ceil(this.trackWidth * (this.percent / 100.0F));
			this.fillDirty = true;
		}
	}

	private int leftTrackWidth() {
		// The filled part of the left half is capped at half the track; any excess goes to the
		// right half. Track 80 and filled 50 give 40 on the left and 10 on the right.
		return this.filledWidth > this.trackWidth / 2 ? this.trackWidth / 2
				: this.filledWidth;
	}

	private int rightTrackWidth() {
		return this.filledWidth > this.trackWidth / 2 ? this.filledWidth
				- this.trackWidth / 2 : 0;
	}

	public final boolean isFull() {
		// True only once setValue has clamped the share to 100 or reached it exactly.
		return this.percent == 100.0F;
	}

	public final void advanceIcon() {
		this.level++;
		this.iconDirty = true;
	}

	public final void paint(Graphics g) {
		this.paintLeft(g);
		this.fillDirty = true;
		this.paintFill(g);
		// With state 7, paintIcon repaints the right cap under the number, so the plain right cap
		// is skipped.
		if (this.rightState == 7) {
			this.iconDirty = true;
			this.paintIcon(g);
		} else {
			this.paintRight(g);
		}

	}

	public final void paintBackground(Graphics g) {
		this.paintLeft(g);
		this.paintRight(g);
	}

	public final void paintLeft(Graphics g) {
		this.leftCap.paintPart(super.x, super.y, 0, 0, 0, 0, g);
	}

	private void paintRight(Graphics g) {
		this.rightCap.paintPart(super.x, super.y, 0, 0, 0, 0, g);
	}

	public final void paintCaps(Graphics g) {
		this.leftCap.paintPart(super.x, super.y, 0, 0, 0, this.leftCap.height
				- this.fill.height, g);
		this.rightCap.paintPart(super.x, super.y, 0, 0, 0, this.rightCap.height
				- this.fill.height, g);
	}

	// the track is drawn as two halves, each split into a filled and an empty part
	public final void paintFill(Graphics g) {
		if (this.fillDirty) {
			if (this.percent > 0.0F) {
				this.fill.frame = 1;
				this.fill.paintPart(super.x, super.y, 0, 0, this.leftTrackWidth(), 0, g);
			}

			// At exactly 50%, neither middle branch runs. The left half is then fully drawn by the
			// first branch, and the right half is empty.
			if (this.percent < 50.0F) {
				this.fill.frame = 0;
				this.fill.paintPart(super.x, super.y, this.filledWidth, 0, this.trackWidth
						/ 2 - this.filledWidth, 0, g);
			}

			if (this.percent > 50.0F) {
				this.fill.frame = 1;
				this.fill.paintPart(super.x + this.trackWidth - this.fill.width, super.y,
						this.fill.width - this.trackWidth / 2, 0, this.rightTrackWidth(), 0, g);
			}

			// Draws the empty remainder of the right half, starting where its filled part ends.
			if (this.percent < 100.0F) {
				this.fill.frame = 0;
				this.fill.paintPart(super.x + this.trackWidth - this.fill.width, super.y,
						this.fill.width - this.trackWidth / 2 + this.rightTrackWidth(), 0,
						this.trackWidth / 2 - this.rightTrackWidth(), 0, g);
			}

			this.fillDirty = false;
		}

	}

	public final void paintIcon(Graphics g) {
		if (this.iconDirty) {
			// Repaints the cap first so the previous number does not show through.
			this.paintRight(g);
			this.icon.setValue(this.level);
			this.icon.paint(super.x, super.y, g);
			this.iconDirty = false;
		}

	}
}
