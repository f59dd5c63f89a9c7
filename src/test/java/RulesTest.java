/*
 * Checks the game's rules piece by piece, mostly on the parts of one live game shared by every
 * test through a single Play started once before them. The block tests build their own small Board
 * from a cell list, run its matching, clearing and falling steps by hand, and compare the bottom
 * rows. The other tests drive the game's piece, message box, menu, header and bar directly and
 * assert the positions, states or pixels that result. Because the parts are shared, a test first
 * puts the part it uses into a known state, for instance through layoutBlocks or reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, part by part. */
public class RulesTest {
    /**
     * Created once for the whole class, so each test sees the piece, menu and screen as the tests
     * before it left them.
     */
    private static Play play;

    @BeforeClass
    public static void startGame() throws Exception {
        play = new Play();
    }

    private static Board board(int[] cells) {
        // Builds a 6-column, 9-row board; getColumnTop in the first test comes out as 40 plus rows
        // times 18, so 40 and 18 act as the top and the row height.
        Board board = new Board(null, null, null, null, 34, 40, 6, 9, 18, null);
        board.setSpeeds(3.0F, 6.0F);
        board.combWith = 3;
        // A short list fills the board's last rows: the 12 cells read back by resolve are rows 7
        // and 8, and they start out equal to the list.
        board.loadCells(cells);
        return board;
    }

    // clears what resolveMatches marked and reports the bottom rows
    private static int[] resolve(Board board) {
        assertTrue(board.resolveMatches());
        // advanceTimers reports true while the clearing animation still runs, so looping until
        // false ends it before the cells are read.
        while (board.advanceTimers()) {
            // the clearing animation runs to its end
        }
        int[] cells = new int[12];
        for (int i = 0; i < cells.length; ++i) {
            // i % 6 is the column and 7 + i / 6 the row, so the first six entries are row 7 and
            // the next six are row 8.
            cells[i] = board.blocks[i % 6][7 + i / 6].type;
        }
        return cells;
    }

    @Test
    public void aBombClearsAGroupOfThreeButNotOfTwo() {
        Board board = board(new int[] {8, 0, 0, 0, 8, 0, 1, 1, 1, 2, 2, 0});
        // the three 1s turn into diamonds and the bomb on them blows up; the other bomb stays
        assertArrayEquals(new int[] {0, 0, 0, 0, 8, 0, 7, 7, 7, 2, 2, 0}, resolve(board));
        // with nothing above it, the blown-up bomb's cell just leaves the column
        assertFalse(board.prepareFall());
        // Row 7 of column 0 is empty after the clear, so its top is row 8: 40 + 8 * 18 = 184.
        assertEquals(40 + 8 * 18, board.getColumnTop(0));
    }

    @Test
    public void diamondsTurnToStonesAndStonesToCoinsInAChain() {
        // A single row of six lands in row 8, behind six zeros of row 7: 7, 7, 9, 10, 1, 0.
        Board board = board(new int[] {7, 7, 9, 10, 1, 0});
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 9, 9, 10, 10, 1, 0}, resolve(board));
        // The second pass turns the new pair of 9s into 10s, which leaves four 10s beside the 1
        // and nothing more to match.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 1, 0}, resolve(board));
        assertFalse(board.resolveMatches());
    }

    @Test
    public void coinsAtTheBottomFallOutAndCountAndCoinsAboveMakeTheirColumnSink() {
        Board board = board(new int[] {2, 10, 0, 0, 0, 0, 10, 3, 0, 0, 0, 0});
        // Column 0 has the coin at the bottom, in row 8, under a 2; column 1 has a coin in row 7,
        // on a 3.
        assertTrue(board.prepareGoldFall());
        while (board.advanceShift()) {
            // the fall runs to its end
        }
        board.settle();
        assertEquals(1, board.gemsCollected);
        // the block above the coin came down; a coin on a block stays where it is
        assertEquals(2, board.blocks[0][8].type);
        assertEquals(0, board.blocks[0][7].type);
        assertEquals(10, board.blocks[1][7].type);
        assertTrue(board.score > 0);
        // the coin loaded on top of the 3 counts toward its column's combo, which sinks it
        for (int turn = 0; turn < 10; ++turn) {
            board.accumulateCombo();
        }
        assertTrue(board.raiseRows());
    }

    @Test
    public void specialBlocksComeEveryLevelThBlockAsStoneBombCoinBomb() {
        FallingBlocks row = play.screen.blockRow;
        // With 4 as startGame's first argument the expected specials fall on every fourth block;
        // maxValue 2 keeps the ordinary blocks to types 1 and 2.
        row.startGame(4, 0);
        row.maxValue = 2;
        int[] specials = new int[4];
        for (int piece = 0; piece < 6; ++piece) {
            row.generateTypes();
            for (int i = 0; i < 3; ++i) {
                // Blocks are counted from 1 across pieces of three, so the six pieces give blocks
                // 1 to 18, and specials are recorded for blocks 4, 8, 12 and 16.
                int block = piece * 3 + i + 1;
                if (block % 4 == 0 && block <= 16) {
                    specials[block / 4 - 1] = row.typeQueue[i];
                } else if (block % 4 != 0) {
                    assertTrue(row.typeQueue[i] >= 1 && row.typeQueue[i] <= 2);
                }
            }
        }
        assertArrayEquals(new int[] {9, 8, 10, 8}, specials);
    }

    @Test
    public void aPieceMovesByStepsAndLeavesItsSettledBlocksBehind() {
        FallingBlocks row = play.screen.blockRow;
        // Resets the shared piece to its start layout, since earlier tests may have moved or
        // turned it.
        row.layoutBlocks();
        float x = row.getBlockX(1);
        row.moveRight();
        assertEquals(x + GameConstants.HORIZONTAL_STEP, row.getBlockX(1), 0.0F);
        // The block's x has taken the whole step, but the piece still reports itself unaligned
        // until its move has played out.
        assertFalse(row.isAligned());
        // A settled block stays behind when the rest moves: block 1 returns to x while block 0
        // keeps x plus one step.
        row.setSettled(0, true);
        row.moveLeft();
        assertEquals(x, row.getBlockX(1), 0.0F);
        assertEquals(x + GameConstants.HORIZONTAL_STEP, row.getBlockX(0), 0.0F);
        // a fast drop first takes the step that brings the piece onto the fast speed's grid
        row.setSettled(0, false);
        row.snapToNextStep();
        row.fall();
        assertEquals(0.0F, (row.floorY - row.getBlockY(0)) % GameConstants.BLOCK_FAST_SPEED, 0.0F);
    }

    @Test
    public void fourRotationsBringThePieceBackAndASettledPieceDoesNotTurn() {
        FallingBlocks row = play.screen.blockRow;
        row.layoutBlocks();
        float[] start = {row.getBlockX(0), row.getBlockY(0), row.getBlockX(2), row.getBlockY(2)};
        row.rotate();
        // lying flat around the middle block
        assertEquals(row.getBlockY(1), row.getBlockY(0), 0.0F);
        assertEquals(row.getBlockX(1) - GameConstants.CELL_SIZE, row.getBlockX(0), 0.0F);
        row.rotate();
        row.rotate();
        row.rotate();
        assertArrayEquals(start, new float[] {row.getBlockX(0), row.getBlockY(0), row.getBlockX(2), row.getBlockY(2)}, 0.0F);
        assertEquals(3, row.rotation);
        // With block 2 settled, rotate leaves the rotation counter where it was.
        row.setSettled(2, true);
        row.rotate();
        assertEquals(3, row.rotation);
    }

    @Test
    public void aMessageSwingsInToRestOnTheCentreAndLeavesAfterItsDelay() {
        BitmapText box = play.screen.messageBox;
        box.setText("GO!");
        box.x = GameConstants.SCREEN_WIDTH;
        box.y = box.centerY();
        // Starting at the screen's width, the box enters from the right; least tracks its smallest
        // x to show that it swings past the centre before coming to rest.
        box.setMotion(20, 0.7F, 0.8F);
        box.animateTo(0, box.centerX(), box.centerY(), 8);
        int least = box.x;
        for (int i = 0; i < 100 && box.messageState == 0; ++i) {
            box.update();
            least = Math.min(least, box.x);
        }
        assertEquals(1, box.messageState);
        assertEquals(box.centerX(), box.x);
        assertTrue(least < box.centerX());

        box.setMotion(0, 0.0F, 0.0F);
        // After 3 updates the box still rests on the centre, and after 9 more it is off the left
        // edge at -width.
        box.animateTo(3, -box.width, box.centerY(), 8);
        for (int i = 0; i < 3; ++i) {
            box.update();
        }
        assertEquals(box.centerX(), box.x);
        for (int i = 0; i < 9; ++i) {
            box.update();
        }
        assertEquals(1, box.messageState);
        assertEquals(-box.width, box.x);
    }

    @Test
    public void theMenuWrapsAroundAndItsArrowsFollow() {
        ScrollCarousel menu = play.game.menu;
        // From the first entry, previous wraps to the last one and the left arrow is centred on
        // that entry's cell.
        menu.previous();
        assertEquals(menu.itemCount - 1, menu.selected);
        assertEquals(menu.cells[menu.selected].y + (menu.cells[0].height - menu.leftArrow.height) / 2, menu.leftArrow.y);
        menu.next();
        assertEquals(0, menu.selected);
        // A point 20 to the left of the menu hits no entry, which gives -1.
        assertEquals(-1, menu.itemAtPoint(menu.x - 20, menu.y));
    }

    @Test
    public void aHeaderWiderThanItsPictureRightAlignsItAlsoBehindTheScore() {
        // left of x 100 the picture is black, right of it white
        int[] pixels = new int[176 * 20];
        for (int i = 0; i < pixels.length; ++i) {
            // Opaque black left of x 100, opaque white from there on.
            pixels[i] = i % 176 < 100 ? 0xFF000000 : 0xFFFFFFFF;
        }
        Image clear = Image.createRGBImage(new int[80 * 24], 80, 24, true);
        HudPanel header = new HudPanel(Image.createRGBImage(pixels, 176, 20, false), clear,
                Image.createRGBImage(new int[4 * 4], 4, 4, true), 200, 1, 1, 110, 4, 150, 0);
        // The header is 200 wide and the picture 176, which leaves a 24-pixel gap on the left.
        header.setBounds(0, 0, 200, 20);
        Image screen = Image.createImage(200, 20);
        Graphics g = screen.getGraphics();
        g.setColor(0x0000FF);
        // The blue background shows through wherever nothing is drawn, so a black pixel proves the
        // picture was drawn there.
        g.fillRect(0, 0, 200, 20);
        header.paint(g);
        // the gap left of the picture is filled from the picture's left part
        assertEquals(0xFF000000, pixel(screen, 5, 10));
        // the score's digits are clear, so behind the score at x 110 shows the picture's x 86, black
        g.setClip(0, 0, 200, 20);
        g.fillRect(0, 0, 200, 20);
        header.setValue(3);
        header.paintIndicator(g);
        assertEquals(0xFF000000, pixel(screen, 112, 8));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Reads one ARGB pixel at (x, y) into rgb[0].
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void theBarFillsOnlyForwardAndIsFullAtItsTotal() {
        ProgressBar bar = play.screen.levelBar;
        // reset(4) makes 4 the total; setValue(2) after 3 keeps 3, and 5 is past the total, so the
        // bar is full.
        bar.reset(4);
        bar.setValue(3);
        assertFalse(bar.isFull());
        bar.setValue(2);
        assertEquals(3, bar.value);
        bar.setValue(5);
        assertTrue(bar.isFull());
    }
}
