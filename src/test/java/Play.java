import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in a headless MicroEmulator, stops the MIDlet's own repaint thread and draws
 * the frames itself, so a test decides when each frame runs.
 */
final class Play {
    final BlastBlox game;
    final PuzzleScreen screen;
    private final Graphics graphics;

    /**
     * Pauses the MIDlet so that its ticker thread ends; from then on only the test runs frames.
     */
    Play() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "BlastBlox"});
        this.game = (BlastBlox) MIDletBridge.getCurrentMIDlet();
        // The thread is taken before pauseApp so that the join below waits on the thread that was
        // running.
        Thread ticker = this.game.ticker;
        this.game.pauseApp();
        // Until the ticker has ended, its frames could interleave with the test's.
        ticker.join();
        // Showing the canvas is queued, and it asks for a repaint: both are waited for here.
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(this.game).callSerially(shown::countDown);
        shown.await();
        this.settle();
        this.screen = this.game.screen;
        // Frames draw into an off-screen image of the screen's size, and this class never reads it
        // back.
        this.graphics = Image.createImage(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT).getGraphics();
    }

    void start(int id) {
        this.game.start(id);
        this.settle();
    }

    void frames(int count) {
        for (int i = 0; i < count; ++i) {
            this.game.canvas.paint(this.graphics);
        }
    }

    /**
     * The 5000-frame cap makes a state that never comes fail the test instead of hanging it.
     */
    void until(int state) {
        for (int i = 0; i < 5000 && this.screen.state != state; ++i) {
            this.frames(1);
        }
        assertTrue("state " + state + " not reached, at " + this.screen.state, this.screen.state == state);
    }

    /**
     * Press and release come together, then settle, because a key may change the commands and so
     * bring a repaint.
     */
    void key(int code) {
        this.game.canvas.keyPressed(code);
        this.game.canvas.keyReleased(code);
        this.settle();
    }

    // A change of commands makes the emulator repaint the canvas, which runs a frame of its own:
    // it is waited for here, so that no frame runs at a time the test does not know.
    void settle() {
        this.game.canvas.serviceRepaints();
    }

    // holds a key for one frame
    void hold(int code) {
        this.game.canvas.keyPressed(code);
        this.frames(1);
        this.game.canvas.keyReleased(code);
    }

    void tap(int x, int y) {
        this.game.canvas.pointerPressed(x, y);
        this.game.canvas.pointerReleased(x, y);
        this.settle();
    }

    void leave() {
        this.key(-6);
    }

    // steers the next piece over column col by keys and drops it fast; turns is how often it
    // is rotated first
    void drop(int col, int turns) {
        // Steering needs state 1, the state the fast drop below waits to leave.
        this.until(1);
        for (int i = 0; i < turns; ++i) {
            this.key(-1);
            this.frames(1);
        }
        float target = this.screen.board.columnToX(col);
        // Exact comparison: each hold starts one step, and the inner loop lets it end aligned
        // before the next check.
        while (this.screen.blockRow.getBlockX(1) != target) {
            // -4 moves the piece right and -3 left.
            this.hold(this.screen.blockRow.getBlockX(1) < target ? -4 : -3);
            while (!this.screen.blockRow.isAligned()) {
                this.frames(1);
            }
        }
        // -2 stays held over the frames until the state leaves 1, so the piece drops fast all the
        // way.
        this.game.canvas.keyPressed(-2);
        while (this.screen.state == 1) {
            this.frames(1);
        }
        this.game.canvas.keyReleased(-2);
    }

    // the board's cells, row by row, as saveCells writes them
    int[] cells() {
        int[] cells = new int[GameConstants.BOARD_COLUMNS * GameConstants.BOARD_ROWS];
        for (int i = 0; i < cells.length; ++i) {
            // i % columns gives the column and i / columns the row; with 6 columns, cell 13 is
            // column 1, row 2.
            cells[i] = this.type(i % GameConstants.BOARD_COLUMNS, i / GameConstants.BOARD_COLUMNS);
        }
        return cells;
    }

    int type(int col, int row) {
        return this.screen.board.blocks[col][row].type;
    }
}
