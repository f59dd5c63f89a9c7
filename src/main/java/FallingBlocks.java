/*
 * Controls a falling group of three stacked blocks. startGame and setSpeeds set level and speed
 * state, generateTypes or setTypes fill typeQueue, and layoutBlocks places the pieces in one
 * column above topLimit. On each step, fall moves the unsettled pieces by currentSpeed, and
 * snapToNextStep and alignToStep pick a one-off partial speed so that a piece reaches a cell
 * boundary measured from floorY. moveLeft, moveRight and rotate shift the group while the x and y
 * fields track its corner, and per-piece settled flags set from outside exclude pieces from
 * movement and drawing. advanceTick raises the level, which widens the random type range and
 * changes how often special types appear.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingBlocks extends BoardBase {

    /**
     * floorY, the line that step alignment measures against, lies dropOffset below topLimit. The
     * pieces are filled with placeholder blocks so that getBlock returns a real object even before
     * layoutBlocks runs.
     */
    public FallingBlocks(Image lowImage, Image highImage, Image arrow, int cellSize, int floorBase,
            int boardX, int topLimit, int areaWidth, int dropOffset) {
        this.lowImage = lowImage;
        this.highImage = highImage;
        this.cellSize = cellSize;
        this.floorBase = floorBase;
        this.boardX = boardX;
        this.topLimit = topLimit;
        this.areaWidth = areaWidth;
        this.floorY = topLimit + dropOffset;
        arrowSprite = new Arrow(arrow, 1, 1, 0, 1);
        arrowSprite.y = floorBase + floorBase / 4;
        arrowSprite.frame = 0;

        for (int i = 0; i < pieces.length; ++i) {
            pieces[i] = new BlockState(0.0f, 0.0f, 0, 0);
        }
    }

    /**
     * Passes the same bounds on to the arrow sprite as well.
     */
    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        arrowSprite.setBounds(x, y, width, height);
    }

    /**
     * The game starts at normal speed; after each step, fall switches between the two speeds
     * according to fastDrop.
     */
    public final void setSpeeds(float normal, float fast) {
        normalSpeed = normal;
        fastSpeed = fast;
        currentSpeed = normalSpeed;

    }

    /**
     * ticksPerLevel scales with GameConstants.scale, so scale 2 gives 300 ticks per level. The
     * level must be at least 1 because nextType takes dropCount % level. Resetting stepPhase to 1
     * makes the first special block type 9.
     */
    public final void startGame(int startLevel, int startTicks) {
        level = startLevel;
        timerTicks = startTicks;
        ticksPerLevel = 150 * GameConstants.scale;
        dropCount = 0;
        stepPhase = 1;
        currentSpeed = normalSpeed;
        fastDrop = false;
    }

    /**
     * Returns true only on the tick that raised the level.
     */
    public final boolean advanceTick() {
        timerTicks++;
        if (timerTicks % ticksPerLevel == 0) {
            ++level;
            // maxValue is 3 plus the tens digit of the level, capped at 5: level 9 gives 3, level
            // 10 gives 4, and level 25 gives 2 + 3 = 5.
            maxValue = 3 + (level - level % 10) / 10;
            maxValue = maxValue > 5 ? 5 : maxValue;
        }
        return timerTicks % ticksPerLevel == 0;
    }

    /**
     * Piece i sits (2 + i + normalSpeed) cells above topLimit, so piece 0 is lowest and piece 2
     * highest. For example, topLimit 100, cellSize 20 and normalSpeed 2 put piece 0 at y 20 and
     * piece 2 at y -20. The x and y fields take piece 0's x and piece 2's y as the group corner,
     * and rotation 3 is the starting orientation.
     */
    public final void layoutBlocks() {
        for (int i = 0; i < pieces.length; ++i) {
            // With an even number of columns the group starts one full cell left of centre,
            // otherwise half a cell, so it lands on a column edge. For example, areaWidth 120 and
            // cellSize 20 give 6 columns and an x of boardX + 40.
            pieces[i].posX = areaWidth / cellSize % 2 == 0 ? boardX + areaWidth / 2 - cellSize : boardX + areaWidth / 2 - cellSize / 2;
            pieces[i].posY = topLimit - cellSize * (2 + i + normalSpeed);
            pieces[i].type = typeQueue[i];
            pieces[i].frame = 6;
            pieces[i].startFrame = 6;
            settled[i] = false;
        }
        x = (int) pieces[0].posX;
        y = (int) pieces[2].posY;
        rotation = 3;
        landed = false;
    }

    /**
     * Each call advances dropCount three times, which also moves the special-block cycle forward.
     */
    public final void generateTypes() {
        for (int i = 0; i < typeQueue.length; ++i) {
            typeQueue[i] = nextType();
        }
    }

    /**
     * Sets the queue directly, leaving dropCount and the special cycle untouched.
     */
    public final void setTypes(int lowType, int midType, int highType) {
        typeQueue[0] = lowType;
        typeQueue[1] = midType;
        typeQueue[2] = highType;
    }

    // Every level-th block is a special one cycling through types 8, 9, 8, 10;
    // the others are random between 1 and maxValue.
    private int nextType() {
        int type;
        ++dropCount;
        // stepPhase advances before the switch, so with level 3 after startGame the drops 3, 6, 9
        // and 12 give types 9, 8, 10 and 8.
        if (dropCount % level == 0) {
            type = 0;
            stepPhase = stepPhase == 4 ? 1 : stepPhase + 1;
            switch (stepPhase) {
                case 1: {
                    type = 8;
                    break;
                }
                case 2: {
                    type = 9;
                    break;
                }
                case 3: {
                    type = 8;
                    break;
                }
                case 4: {
                    type = 10;
                }
            }
        } else {
            type = randomInRange(1, maxValue);
        }
        return type;
    }

    /**
     * Both ends are inclusive: randomInRange(1, 3) returns 1, 2 or 3.
     */
    private int randomInRange(int min, int max) {
        return min + Math.abs(random.nextInt()) % (1 + max - min);
    }

    public final BlockState getBlock(int index) {
        return pieces[index];
    }

    public final float getBlockX(int index) {
        return pieces[index].posX;
    }

    public final float getBlockY(int index) {
        return pieces[index].posY;
    }

    /**
     * Only unsettled pieces move, while the group's y moves by the speed truncated to an int.
     * Resetting the speed afterwards ends any one-step partial speed chosen by snapToNextStep or
     * alignToStep.
     */
    public final void fall() {
        for (int i = 0; i < 3; ++i) {
            if (settled[i]) {
                continue;
            }
            BlockState block = pieces[i];
            block.posY += currentSpeed;
        }
        y += (int) currentSpeed;
        currentSpeed = fastDrop ? fastSpeed : normalSpeed;
    }

    /**
     * The first unsettled piece sets a one-step speed that brings it onto the next cell boundary
     * counted from floorY, and fast dropping is switched on. For example, cellSize 20, fastSpeed 8
     * and a distance of 47 give 47 % 20 = 7, which is not above 8, so the next fall moves 7. A
     * zero remainder uses the full fast speed. If every piece is settled, nothing changes.
     */
    public final void snapToNextStep() {
        for (int i = 0; i < 3; ++i) {
            if (settled[i]) {
                continue;
            }
            BlockState block = pieces[i];
            currentSpeed = (floorY - block.posY) % cellSize;
            if (currentSpeed > fastSpeed) {
                currentSpeed %= fastSpeed;
            }
            if (currentSpeed == 0.0f) {
                currentSpeed = fastSpeed;
            }
            fastDrop = true;
            break;
        }
    }

    /**
     * This works the same as snapToNextStep but with normalSpeed, and fastDrop is cleared even
     * when every piece is settled. For example, cellSize 20, normalSpeed 4 and a distance of 47
     * give a remainder of 7; that is above 4, so 7 % 4 = 3 is the next step.
     */
    public final void alignToStep() {
        fastDrop = false;
        for (int i = 0; i < 3; ++i) {
            if (settled[i]) {
                continue;
            }
            BlockState block = pieces[i];
            currentSpeed = (floorY - block.posY) % cellSize;
            if (currentSpeed > normalSpeed) {
                currentSpeed %= normalSpeed;
            }
            if (currentSpeed == 0.0f) {
                currentSpeed = normalSpeed;
            }
            break;
        }
    }

    /**
     * Counts settled pieces too: the result is true once any piece lies lower than one cell above
     * floorBase.
     */
    private boolean anyBelowLanding() {
        boolean found = false;
        for (int i = 0; i < 3; ++i) {
            BlockState block = pieces[i];
            if (block.posY <= floorBase - cellSize) {
                continue;
            }
            found = true;
        }
        return found;
    }

    /**
     * Reports the landing once, only when both outer pieces reach floorBase; piece 1 is not
     * checked. It stays false afterwards until layoutBlocks clears landed.
     */
    public final boolean checkLanded() {
        if (!landed && pieces[0].posY >= floorBase && pieces[2].posY >= floorBase) {
            return landed = true;
        }
        return false;
    }

    public final void setSettled(int index, boolean value) {
        settled[index] = value;
    }

    public final boolean isSettled(int index) {
        return settled[index];
    }

    /**
     * rotate refuses to turn the group once this is true.
     */
    public final boolean anySettled() {
        if (settled[0] || settled[1] || settled[2]) {
            return true;
        }
        return false;
    }

    public final boolean allSettled() {
        if (settled[0] && settled[1] && settled[2]) {
            return true;
        }
        return false;
    }

    /**
     * Settled pieces stay put while the rest shift, and x goes through an int cast, so a
     * fractional step is truncated on every move.
     */
    public final void moveLeft() {
        for (int i = 0; i < 3; ++i) {
            if (settled[i]) {
                continue;
            }
            pieces[i].posX -= horizontalStep;
        }
        x = (int) (x - horizontalStep);
    }

    public final void moveRight() {
        for (int i = 0; i < 3; ++i) {
            if (settled[i]) {
                continue;
            }
            pieces[i].posX += horizontalStep;
        }
        x = (int) (x + horizontalStep);
    }

    /**
     * The column is rounded toward zero: with boardX 10 and cellSize 20, posX 55 gives 45 / 20 =
     * 2.
     */
    public final int getColumn(int index) {
        return (int) (pieces[index].posX - boardX) / cellSize;
    }

    /**
     * Rounds up when the piece lies between columns: posX 55 gives 2 + 1 = 3, while posX 50 gives
     * exactly 2.
     */
    public final int getColumnCeil(int index) {
        return (int) ((pieces[index].posX - boardX) / cellSize) + ((pieces[index].posX - boardX) % cellSize == 0.0f ? 0 : 1);
    }

    /**
     * Only the middle piece is tested, the one that rotate never moves.
     */
    public final boolean isAligned() {
        if ((pieces[1].posX - boardX) % cellSize == 0.0f) {
            return true;
        }
        return false;
    }

    // Turns the outer blocks around the middle one; x and y follow the group's top-left corner.
    public final void rotate() {
        if (!anySettled()) {
            // Each case moves pieces 0 and 2 one cell in opposite directions, and the order 1, 2,
            // 3, 4 returns them to their start. From the layout's vertical column (rotation 3),
            // the first turn lays the group flat, with piece 0 left of the middle piece and piece
            // 2 right of it.
            switch (rotation) {
                case 1: {
                    pieces[0].posX += (float) cellSize;
                    pieces[0].posY += (float) cellSize;
                    pieces[2].posX -= (float) cellSize;
                    pieces[2].posY -= (float) cellSize;
                    x -= cellSize;
                    y += cellSize;
                    ++rotation;
                    break;
                }
                case 2: {
                    pieces[0].posX -= (float) cellSize;
                    pieces[0].posY += (float) cellSize;
                    pieces[2].posX += (float) cellSize;
                    pieces[2].posY -= (float) cellSize;
                    x += cellSize;
                    y -= cellSize;
                    ++rotation;
                    break;
                }
                case 3: {
                    pieces[0].posX -= (float) cellSize;
                    pieces[0].posY -= (float) cellSize;
                    pieces[2].posX += (float) cellSize;
                    pieces[2].posY += (float) cellSize;
                    x -= cellSize;
                    y += cellSize;
                    ++rotation;
                    break;
                }
                case 4: {
                    pieces[0].posX += (float) cellSize;
                    pieces[0].posY -= (float) cellSize;
                    pieces[2].posX -= (float) cellSize;
                    pieces[2].posY += (float) cellSize;
                    x += cellSize;
                    y -= cellSize;
                    rotation = 1;
                }
            }
        }
    }

    /**
     * The bounds are strict and include settled pieces, so with cellSize 20 and a block at x 40,
     * only x 41 to 59 count as inside it.
     */
    public final boolean containsPoint(int x, int y) {
        boolean hit = false;
        for (int i = 0; i < 3; ++i) {
            BlockState block = pieces[i];
            if (x <= block.posX || x >= block.posX + cellSize || y <= block.posY || y >= block.posY + cellSize) {
                continue;
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Cycles through 0 to 5 and back to 0.
     */
    public final void nextFrame() {
        frameIndex = frameIndex == 5 ? 0 : frameIndex + 1;
    }

    /**
     * Until some piece passes one cell above floorBase, only the arrow at the middle piece's x is
     * drawn, and only when highlightMiddle is set. After that, the pieces are drawn 0, 1, 2 in
     * rotations 1 and 4 and 2, 1, 0 in rotations 2 and 3, so the piece painted last overlaps its
     * neighbours.
     */
    public final void paint(boolean highlightMiddle, Graphics graphics) {
        if (!anyBelowLanding()) {
            if (highlightMiddle) {
                arrowSprite.paintPart((int) pieces[1].posX, 0, 0, 0, 0, 0, graphics);
            }
        } else if (rotation == 1 || rotation == 4) {
            for (int i = 0; i < 3; ++i) {
                drawBlock(pieces[i], i, highlightMiddle, graphics);
            }
        } else if (rotation == 2 || rotation == 3) {
            for (int i = 2; i > -1; --i) {
                drawBlock(pieces[i], i, highlightMiddle, graphics);
            }
        }
    }

    /**
     * Settled pieces are skipped. Each frame is drawn by clipping to its rectangle and drawing the
     * whole image shifted by the frame's offsets.
     */
    private void drawBlock(BlockState block, int index, boolean highlight, Graphics graphics) {
        if (settled[index]) {
            return;
        }

        // Types above 7 share the board-wide frameIndex animation, while the others use their own
        // frame.
        int frame = block.type > 7 ? frameIndex : block.frame;
        int worldX = roundToInt(block.posX - BlockState.anchorXs[block.type][frame]);
        int worldY = roundToInt(block.posY - BlockState.anchorYs[block.type][frame]);
        int clipH = BlockState.clipHeights[block.type][frame];
        // With highlight set, the clip width becomes the frame's anchor x instead of its full
        // width.
        int clipW = !highlight ? BlockState.clipWidths[block.type][frame] : BlockState.anchorXs[block.type][frame];

        graphics.setClip(clipX(worldX), clipY(worldY), clipWidth(worldX, clipW), clipHeight(worldY, clipH));
        graphics.drawImage(imageFor(block.type), worldX - BlockState.offsetXs[block.type][frame], worldY - BlockState.offsetYs[block.type][frame], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Types below 6 use lowImage; every other type uses highImage.
     */
    private Image imageFor(int type) {
        if (type < 6) {
            return lowImage;
        }
        return highImage;
    }

    /**
     * Halves round up: 2.5 gives 3, and -2.5 gives -2.
     */
    private static int roundToInt(float value) {
        return (int) Math.floor(value + 0.5);
    }

    public Image lowImage;
    public Image highImage;
    public Arrow arrowSprite;
    public int cellSize;
    public int floorBase;
    public int boardX;
    public int topLimit;
    public int areaWidth;
    /**
     * snapToNextStep and alignToStep take the distance from a piece to this line modulo cellSize.
     */
    public int floorY;
    public int frameIndex = 0;
    public int dropCount = 0;
    public float currentSpeed;
    public float normalSpeed;
    public float fastSpeed;
    public boolean fastDrop;
    public float horizontalStep;
    public int timerTicks;
    /**
     * This 3500 only holds until startGame replaces it.
     */
    public int ticksPerLevel = 3500;
    public int level;
    public int stepPhase;
    public int maxValue;
    /**
     * Holds the orientation from 1 to 4; it picks both rotate's next move and paint's drawing
     * order.
     */
    public int rotation;
    public Random random = new Random();
    /**
     * Indexed like pieces; a settled piece is skipped by fall, the moves and drawing, but still
     * counted by anyBelowLanding and containsPoint.
     */
    public boolean[] settled = new boolean[3];
    public BlockState[] pieces = new BlockState[3];
    public int[] typeQueue = new int[3];
    /**
     * Latch for checkLanded, which layoutBlocks clears.
     */
    public boolean landed;
}
