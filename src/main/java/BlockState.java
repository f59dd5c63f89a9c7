/**
 * Holds one block's position, type and animation frame, along with shared lookup tables that are
 * indexed first by block type (0 to 10) and then by frame (0 to 6). FallingBlocks.drawBlock reads
 * the anchor, clip and offset tables for a block's type and frame. It uses them to set a clip
 * rectangle and to shift the sprite sheet so that only that frame shows.
 */
public final class BlockState {

    /**
     * The anchors are subtracted from a block's position to get the top-left corner of the drawn
     * frame, so a zero entry draws the frame at the position itself.
     */
    public static final int[][] anchorXs = {{0, 0, 0, 0, 0, 0, 0}, {2, 3, 6, 0, 0, 0, 1}, {2, 3, 6, 0, 0, 0, 1}, {2, 3, 6, 0, 0, 0, 1}, {2, 3, 6, 0, 0, 0, 1}, {2, 3, 6, 0, 0, 0, 1}, {0, 9, 18, 22, 25, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
    public static final int[][] anchorYs = {{0, 0, 0, 0, 0, 0, 0}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {2, 3, 5, 0, 0, 0, 1}, {4, 5, 19, 24, 23, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
    /**
     * The clip sizes bound the visible frame; when drawing highlighted, drawBlock uses the
     * anchorXs entry as the clip width instead of clipWidths.
     */
    public static final int[][] clipWidths = {{0, 0, 0, 0, 0, 0, 0}, {22, 24, 30, 0, 0, 0, 19}, {22, 24, 30, 0, 0, 0, 19}, {22, 24, 30, 0, 0, 0, 19}, {22, 24, 30, 0, 0, 0, 19}, {22, 24, 30, 0, 0, 0, 19}, {25, 41, 55, 63, 72, 0, 0}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}};
    public static final int[][] clipHeights = {{0, 0, 0, 0, 0, 0, 0}, {21, 23, 27, 0, 0, 0, 19}, {21, 23, 27, 0, 0, 0, 19}, {21, 23, 27, 0, 0, 0, 19}, {21, 23, 27, 0, 0, 0, 19}, {21, 23, 27, 0, 0, 0, 19}, {28, 39, 57, 68, 69, 0, 0}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}, {18, 18, 18, 18, 18, 18, 18}};
    /**
     * The offsets locate the frame inside the sprite sheet; the whole sheet is drawn shifted back
     * by them so the wanted frame lands inside the clip.
     */
    public static final int[][] offsetXs = {{0, 0, 0, 0, 0, 0, 0}, {0, 22, 46, 0, 0, 0, 0}, {0, 22, 46, 0, 0, 0, 0}, {0, 22, 46, 0, 0, 0, 0}, {0, 22, 46, 0, 0, 0, 0}, {0, 22, 46, 0, 0, 0, 0}, {0, 25, 66, 121, 184, 0, 0}, {0, 18, 36, 54, 72, 90, 0}, {0, 18, 36, 54, 72, 90, 0}, {0, 18, 36, 54, 72, 90, 0}, {0, 18, 36, 54, 72, 90, 0}};
    public static final int[][] offsetYs = {{0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {27, 27, 27, 0, 0, 0, 19}, {54, 54, 54, 0, 0, 0, 38}, {81, 81, 81, 0, 0, 0, 57}, {108, 108, 108, 0, 0, 0, 76}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {18, 18, 18, 18, 18, 18, 18}, {36, 36, 36, 36, 36, 36, 36}, {54, 54, 54, 54, 54, 54, 54}};
    public static final int[] nextType = {0, 7, 7, 7, 7, 7, 0, 9, 0, 10, 10};
    public static final int[] lastFrame = {0, 0, 0, 0, 0, 0, 4, 5, 0, 0, 0};
    
    public BlockState(float x, float y, int type, int frame) {
        this.posX = x;
        this.posY = y;
        this.type = type;
        this.frame = frame;
        // startFrame begins at 0 whatever frame is passed; layoutBlocks later sets both frame and
        // startFrame to 6.
        this.startFrame = 0;
    }

    public float posX;
    public float posY;
    public int type;
    public int frame;
    public int startFrame;
}
