/*
 * Shows a vertical column of labelled cells with an arrow on each side of the selected one, and
 * lets the caller fill, edit, remove, step through and hit-test the items. The constructor builds
 * a fixed set of slots, spaces them to fit the given height and places the arrows. setItems and
 * removeItem then change how many of those cells are live. selected indexes the cells, and each
 * change to it goes through updateArrows so the arrows follow it. Lookups by id compare against
 * each cell's textStyle.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollCarousel extends BoardBase {
   public int slots;
   public LabeledSprite[] cells;
   /**
    * Number of leading cells that hold items; only these are drawn and hit-tested.
    */
   public int itemCount;
   public int selected;
   public Arrow rightArrow;
   public Arrow leftArrow;
   public int gap;

   public ScrollCarousel(int slotCount, int originX, int originY, int boundsWidth, int boundsHeight, int desiredGap) {
      this.cells = new LabeledSprite[slotCount];

      for(int i = 0; i < slotCount; ++i) {
         this.cells[i] = new LabeledSprite(GameConstants.buttonImage, 2, 2, new BitmapText(GameConstants.fontSheet, GameConstants.fontGlyphWidths, GameConstants.fontGlyphOffsets, GameConstants.fontLineHeight, GameConstants.fontVerticalPad, GameConstants.fontCharSpacing, GameConstants.fontSpaceWidth, GameConstants.fontLineGap, GameConstants.fontParagraphGap), -1000, -1000);
      }

      this.slots = slotCount;
      this.selected = 0;
      this.width = this.cells[0].width;
      this.leftArrow = new Arrow(GameConstants.arrowImage, 2, 1, 0, 1);
      this.leftArrow.frame = 0;
      // The left arrow sits left of the cells by its own width plus an eighth of it; the right
      // arrow mirrors this past the cell width.
      this.leftArrow.x = 0 - (this.leftArrow.width + this.leftArrow.width / 8);
      this.rightArrow = new Arrow(GameConstants.arrowImage, 2, 1, 0, 1);
      this.rightArrow.frame = 1;
      this.rightArrow.x = this.width + this.leftArrow.width / 8;
      this.setBounds(originX, originY, boundsWidth, boundsHeight);
      // shrink the gap when the slots would not fit the available height
      if (boundsHeight < this.slots * this.cells[0].height + (this.slots + 1) * desiredGap) {
         this.gap = (boundsHeight - this.slots * this.cells[0].height) / (this.slots + 1);
      } else {
         this.gap = desiredGap;
      }

      for(int i = 0; i < this.slots; ++i) {
         // Cells stack from y 0, each one cell height plus gap below the last; the example gives
         // 0, 24, 48, 72.
         this.cells[i].y = i * (this.cells[0].height + this.gap);
      }

      // The last cell has no gap after it, so the example gives 4 × 24 - 4 = 92.
      this.height = this.slots * (this.cells[0].height + this.gap) - this.gap;
      this.updateArrows();
   }

   /**
    * Passes the same bounds to every cell and to both arrows.
    */
   public final void setBounds(int originX, int originY, int boundsWidth, int boundsHeight) {
      for(int i = 0; i < this.slots; ++i) {
         this.cells[i].setBounds(originX, originY, boundsWidth, boundsHeight);
      }

      this.leftArrow.setBounds(originX, originY, boundsWidth, boundsHeight);
      this.rightArrow.setBounds(originX, originY, boundsWidth, boundsHeight);
   }

   public final void setItems(String[] texts, int[] styles, int[] ids) {
      // texts must have no more entries than slots, and styles and ids need at least as many
      // entries as texts, since each is indexed up to that count.
      this.itemCount = texts.length;
      this.resetSelection();

      for(int i = 0; i < this.itemCount; ++i) {
         this.cells[i].setText(texts[i], styles[i]);
         this.cells[i].itemId = ids[i];
      }

      this.height = this.itemCount * (this.cells[0].height + this.gap) - this.gap;
   }

   public final void setItemText(int position, String text, int style) {
      this.cells[position].setText(text, style);
   }

   public final void removeItem(int position) {
      if (this.itemCount > 0) {
         if (position < this.itemCount - 1) {
            for(int i = position; i < this.itemCount - 1; ++i) {
               // Shifts each later item up by one, copying text, style and id; the old last cell
               // keeps its content but falls outside itemCount.
               this.cells[i].setText(this.cells[i + 1].label.text, this.cells[i + 1].textStyle);
               this.cells[i].itemId = this.cells[i + 1].itemId;
            }
         }

         --this.itemCount;
         // Selection returns to the first item, since the removed position may have been the
         // selected one or past the new end.
         this.resetSelection();
         this.height = this.itemCount * (this.cells[0].height + this.gap) - this.gap;
      }

   }

   public final void previous() {
      if (this.selected != 0) {
         --this.selected;
      } else {
         // Wraps from the first item to the last; next wraps the other way.
         this.selected = this.itemCount - 1;
      }

      this.updateArrows();
   }

   public final void next() {
      if (this.selected != this.itemCount - 1) {
         ++this.selected;
      } else {
         this.selected = 0;
      }

      this.updateArrows();
   }

   private void updateArrows() {
      // Centres each arrow vertically on the selected cell; a cell at y 24 with height 20 and an
      // arrow of height 10 gives 29.
      this.leftArrow.y = this.cells[this.selected].y + (this.cells[this.selected].height - this.leftArrow.height) / 2;
      this.rightArrow.y = this.cells[this.selected].y + (this.cells[this.selected].height - this.rightArrow.height) / 2;
   }

   public final int getSelectedId() {
      // Returns the selected cell's textStyle, the same value that indexOfId and itemAtPoint match
      // on, not its itemId.
      return this.cells[this.selected].textStyle;
   }

   public final int indexOfId(int id) {
      for(int i = 0; i < this.itemCount; ++i) {
         if (this.cells[i].textStyle == id) {
            return i;
         }
      }

      return -1;
   }

   private void resetSelection() {
      this.selected = 0;
      this.updateArrows();
   }

   public final int itemAtPoint(int px, int py) {
      for(int i = 0; i < this.itemCount; ++i) {
         // Cells are tested in order against the carousel's origin, and the first hit wins.
         if (this.cells[i].hit(this.x, this.y, px, py)) {
            return this.cells[i].textStyle;
         }
      }

      return -1;
   }

   public final void render(Graphics graphics) {
      for(int i = 0; i < this.itemCount; ++i) {
         this.cells[i].paintLabel(this.x, this.y, graphics);
      }

      // The arrows are skipped while GameConstants.hideArrows is set.
      if (!GameConstants.hideArrows) {
         this.leftArrow.paintPart(this.x, this.y, 0, 0, 0, 0, graphics);
         this.rightArrow.paintPart(this.x, this.y, 0, 0, 0, 0, graphics);
      }

   }
}
