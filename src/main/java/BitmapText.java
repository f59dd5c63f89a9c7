/*
 * Lays out and draws text from a bitmap font sheet, and animates the text block as a message box
 * that slides to a target and then settles. setText must run before render, because it fills
 * lineWidths and sets width and height, and alignLine reads these to place each line. render walks
 * the string with codeAt and clips the sheet to one glyph at a time. It shares glyphIndex, penX
 * and penY with glyphY, glyphHeight and alignLine. animateTo or resetAnimation arms the motion,
 * and update then advances it by one frame per call while messageState is 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapText extends BoardBase {
   public Image sheet;
   public int lineHeight;
   public int verticalPad;
   public int charSpacing;
   public int spaceWidth;
   public int lineGap;
   public int paragraphGap;
   /**
    * 1 left-aligns each line at x, 2 centres it within width, and 3 ends it at x; the constructor
    * picks 2.
    */
   public int align;
   /**
    * Code of the character being handled; render leaves it set so that glyphY and glyphHeight can
    * read the kind of the glyph being drawn.
    */
   public int glyphIndex;
   /**
    * Drawing cursor; render resets penY to y, and alignLine resets penX at the start of each line.
    */
   public int penX;
   public int penY;
   public int lineIndex;
   public String text;
   public int lineCount = 0;
   /**
    * Width of each line, indexed by line and filled by setText; it is sized by
    * GameConstants.maxLines, so text must hold fewer breaks than that.
    */
   public int[] lineWidths;
   public int[] glyphWidths;
   /**
    * For each glyph, the x of its column in the sheet; render shifts the whole sheet left by this
    * amount so the glyph lands at penX.
    */
   public int[] glyphOffsets;
   // As a message box: 0 while it moves, 1 once it has arrived, 4 while it is hidden.
   public int messageState = 4;
   public int viewportX;
   public int viewportY;
   public int viewportWidth;
   public int viewportHeight;
   public int startX;
   public int startY;
   public int targetX;
   public int targetY;
   public int delay;
   public int step;
   public int steps;
   public int overshoot;
   public float dampX;
   public float dampY;
   public float swingX;
   public float swingY;

   public BitmapText(Image sheet, int[] glyphWidths, int[] glyphOffsets, int lineHeight, int verticalPad, int charSpacing, int spaceWidth, int lineGap, int paragraphGap) {
      this.glyphIndex = 0;
      this.sheet = sheet;
      this.glyphWidths = glyphWidths;
      this.glyphOffsets = glyphOffsets;
      this.lineHeight = lineHeight;
      this.verticalPad = verticalPad;
      this.charSpacing = charSpacing;
      this.spaceWidth = spaceWidth;
      this.lineGap = lineGap;
      this.paragraphGap = paragraphGap;
      this.lineWidths = new int[GameConstants.maxLines];
      this.align = 2;
   }

   public final void setText(String text) {
      this.text = text;

      int i;
      // Clears every slot, since widths left from the previous text would otherwise add to the new
      // sums.
      for(i = 0; i < this.lineWidths.length; ++i) {
         this.lineWidths[i] = 0;
      }

      this.lineCount = 0;
      this.width = 0;
      // Height starts at one line. A line break adds lineHeight plus lineGap, while any code below
      // -2 adds only paragraphGap; with lineHeight 12 and lineGap 2, two lines give 26.
      this.height = this.lineHeight;

      for(i = 0; i < text.length(); ++i) {
         this.glyphIndex = GameConstants.codeAt(text, i);
         if (this.glyphIndex > -1) {
            // Each glyph adds its width plus charSpacing, so a line width includes one trailing
            // spacing; glyphs of width 5 and 6 with spacing 1 give 13.
            this.lineWidths[this.lineCount] += this.glyphWidths[this.glyphIndex] + this.charSpacing;
         } else if (this.glyphIndex == -1) {
            // The previous glyph already added charSpacing, so subtracting it here leaves exactly
            // spaceWidth between that glyph and the next.
            this.lineWidths[this.lineCount] += this.spaceWidth - this.charSpacing;
         } else if (this.glyphIndex == -2) {
            if (this.width < this.lineWidths[this.lineCount]) {
               this.width = this.lineWidths[this.lineCount];
            }

            ++this.lineCount;
            this.height += this.lineHeight + this.lineGap;
         } else {
            if (this.width < this.lineWidths[this.lineCount]) {
               this.width = this.lineWidths[this.lineCount];
            }

            ++this.lineCount;
            this.height += this.paragraphGap;
         }
      }

      // The last line has no break after it, so its width is checked here.
      if (this.width < this.lineWidths[this.lineCount]) {
         this.width = this.lineWidths[this.lineCount];
      }

   }

   /**
    * Sums glyph and space widths the same way as setText, but breaks add nothing, so a multi-line
    * string measures as its lines laid end to end; no fields change.
    */
   public final int measureWidth(String text) {
      int total = 0;

      for(int i = 0; i < text.length(); ++i) {
         int code;
         if ((code = GameConstants.codeAt(text, i)) > -1) {
            total += this.glyphWidths[code] + this.charSpacing;
         } else if (code == -1) {
            total += this.spaceWidth - this.charSpacing;
         }
      }

      return total;
   }

   public final void render(Graphics graphics) {
      int i = 0;
      this.lineIndex = 0;
      this.penY = this.y;
      this.alignLine();

      // code -1 is a space, -2 a line break, -3 a paragraph break
      for(i = 0; i < this.text.length(); ++i) {
         this.glyphIndex = GameConstants.codeAt(this.text, i);
         if (this.glyphIndex == -1) {
            this.penX = this.penX - this.charSpacing + this.spaceWidth;
         } else if (this.glyphIndex == -2) {
            ++this.lineIndex;
            this.penY += this.lineHeight + this.lineGap;
            this.alignLine();
         } else if (this.glyphIndex == -3) {
            ++this.lineIndex;
            this.penY += this.paragraphGap;
            this.alignLine();
         } else {
            // Clips to this glyph's cell, then draws the whole sheet shifted so that only the
            // glyph's column shows; the vertical extent comes from glyphY and glyphHeight.
            graphics.setClip(this.clipX(this.penX), this.clipY(this.glyphY()), this.clipWidth(this.penX, this.glyphWidths[this.glyphIndex]), this.clipHeight(this.glyphY(), this.glyphHeight()));
            graphics.drawImage(this.sheet, this.penX - this.glyphOffsets[this.glyphIndex], this.penY, Graphics.LEFT | Graphics.TOP);
            this.penX += this.glyphWidths[this.glyphIndex] + this.charSpacing;
         }
      }

   }

   private int glyphY() {
      // Kinds 0 and 1 start verticalPad below the line top.
      return GameConstants.glyphKinds[this.glyphIndex] < 2 ? this.penY + this.verticalPad : this.penY;
   }

   private int glyphHeight() {
      // With lineHeight 12 and verticalPad 2: kind 0 gives 8 rows from penY+2; kind 1 gives 10
      // rows from penY+2, reaching the line bottom; kind 2 gives 10 rows from penY; kind 3 or more
      // gives all 12.
      return GameConstants.glyphKinds[this.glyphIndex] == 0 ? this.lineHeight - this.verticalPad * 2 : (GameConstants.glyphKinds[this.glyphIndex] < 3 ? this.lineHeight - this.verticalPad : this.lineHeight);
   }

   /**
    * Any align value other than 1, 2 or 3 leaves penX where the previous line left it.
    */
   private void alignLine() {
      if (this.align == 1) {
         this.penX = this.x;
      }

      if (this.align == 2) {
         // With width 60 and a line of 40, penX is x + 10.
         this.penX = this.x + (this.width - this.lineWidths[this.lineIndex]) / 2;
      }

      if (this.align == 3) {
         this.penX = this.x - this.lineWidths[this.lineIndex];
      }

   }

   // the box the message centres in; setBounds stays the clip
   public final void setViewport(int x, int y, int width, int height) {
      this.viewportX = x;
      this.viewportY = y;
      this.viewportWidth = width;
      this.viewportHeight = height;
   }

   /**
    * Centres the box width in the viewport; with viewportX 0, viewportWidth 240 and width 100,
    * this gives 70.
    */
   public final int centerX() {
      return this.viewportX + (this.viewportWidth - this.width) / 2;
   }

   public final int centerY() {
      return this.viewportY + (this.viewportHeight - this.height) / 2;
   }

   /**
    * After it reaches its target the box swings past it by overshoot pixels, to one side and
    * back, each swing damped by dampX and dampY, until it rests exactly on the target.
    */
   public final void setMotion(int overshoot, float dampX, float dampY) {
      this.overshoot = overshoot;
      this.dampX = dampX;
      this.dampY = dampY;
   }

   // Moves from where the box is to the target in steps frames, after waiting delay frames.
   public final void animateTo(int delay, int targetX, int targetY, int steps) {
      this.delay = delay;
      this.startX = this.x;
      this.startY = this.y;
      this.targetX = targetX;
      this.targetY = targetY;
      this.step = 0;
      this.steps = steps;
      // The first swing goes past the target in the direction of travel by overshoot pixels, or
      // not at all on an axis that does not change.
      this.swingX = targetX > this.x ? this.overshoot : (targetX < this.x ? -this.overshoot : 0);
      this.swingY = targetY > this.y ? this.overshoot : (targetY < this.y ? -this.overshoot : 0);
      this.startAnimation();
   }

   public final void startAnimation() {
      this.messageState = 0;
   }

   // puts the box at rest in the centre of its viewport
   public final void resetAnimation() {
      this.x = this.centerX();
      this.y = this.centerY();
      // With steps 0, update skips the interpolation, so it never divides by zero. Both swings are
      // 0, so the first update sets messageState to 1.
      this.animateTo(0, this.x, this.y, 0);
   }

   // one frame of the motion
   public final void update() {
      if (this.messageState != 0) {
         return;
      }
      if (this.delay > 0) {
         --this.delay;
      } else if (this.step < this.steps) {
         ++this.step;
         // Integer interpolation lands exactly on the target when step equals steps; start 0,
         // target 100 and steps 4 give 25, 50, 75, 100.
         this.x = this.startX + (this.targetX - this.startX) * this.step / this.steps;
         this.y = this.startY + (this.targetY - this.startY) * this.step / this.steps;
      } else if (Math.abs(this.swingX) >= 1.0F || Math.abs(this.swingY) >= 1.0F) {
         this.x = this.targetX + (int) this.swingX;
         this.y = this.targetY + (int) this.swingY;
         // Each frame flips the side of the swing and scales it by the damping; with overshoot 8
         // and damping 0.5 the offsets are 8, -4, 2, -1, then 0.5 is under 1, so the box rests.
         this.swingX *= -this.dampX;
         this.swingY *= -this.dampY;
      } else {
         this.x = this.targetX;
         this.y = this.targetY;
         this.messageState = 1;
      }
   }
}
