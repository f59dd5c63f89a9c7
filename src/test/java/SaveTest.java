/*
 * Runs end-to-end save and restore on a fresh Play for each test, so every test starts a new
 * emulator. A game is played a little, left through Play.leave, and entered again from the menu;
 * the board, score, level and timer are then compared with what was seen just before leaving.
 * Clearing the game's in-memory cell arrays before showMenu makes the menu load the saves from the
 * record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Leaving a game saves it, and the menu continues it. */
public class SaveTest {

    @Test
    public void aLeftGameContinuesFromTheMenuAsItWasSaved() throws Exception {
        Play play = new Play();
        play.start(51);
        // Three pieces dropped into columns 0, 1 and 2 give a board that differs from any fresh
        // start.
        play.drop(0, 0);
        play.drop(1, 0);
        play.drop(2, 0);
        play.until(1);
        int[] board = play.cells();
        int score = play.screen.header.value;
        play.leave();
        // as after a restart, the menu reads the save back from the record store
        Arrays.fill(play.game.puzzleCells, 0);
        play.game.showMenu();
        // up wraps to the last entry, the saved puzzle
        play.key(-1);
        play.key(-5);
        assertEquals(51, play.screen.mode);
        assertEquals(1, play.screen.levelBar.level);
        assertEquals(score, play.screen.header.value);
        assertArrayEquals(board, play.cells());

        play.leave();
        play.key(-2);
        play.key(-2);
        play.key(-5);
        // Two ticks short of the level's end, so the next drop carries the game into level 2,
        // which the checks below expect.
        play.screen.blockRow.timerTicks = play.screen.blockRow.ticksPerLevel - 2;
        play.drop(1, 0);
        play.until(1);
        board = play.cells();
        int ticks = play.screen.blockRow.timerTicks;
        play.leave();
        Arrays.fill(play.game.unlimitedCells, 0);
        play.game.showMenu();
        // The second save adds its own entry, giving five menu entries.
        assertEquals(5, play.game.menu.itemCount);
        play.key(-1);
        play.key(-5);
        assertEquals(52, play.screen.mode);
        assertEquals(2, play.screen.levelBar.level);
        // the commands' repaints have run a frame or two of the continued game
        assertEquals(ticks, play.screen.blockRow.timerTicks, 2);
        assertArrayEquals(board, play.cells());
    }

    @Test
    public void aLostPuzzleLevelLeftComesBackAsItsFreshStart() throws Exception {
        Play play = new Play();
        play.start(51);
        // Starts level 3 with its layout and 40 as a value the header is later expected to show
        // again.
        play.screen.startLevel(40, 40, 0, 0, 3, GameConstants.LEVEL_LAYOUTS[3]);
        // Pieces keep falling into column 2 until the game reaches state 17.
        while (play.screen.state != 17) {
            play.drop(2, 0);
        }
        play.key(-5);
        play.until(33);
        play.leave();
        play.key(-1);
        play.key(-5);
        assertEquals(3, play.screen.levelBar.level);
        assertEquals(40, play.screen.header.value);
        assertEquals(0, play.screen.board.gemsCollected);
        int[] fresh = new int[GameConstants.BOARD_COLUMNS * GameConstants.BOARD_ROWS];
        int[] layout = GameConstants.LEVEL_LAYOUTS[3];
        // A fresh board is the layout copied into the end of an all-zero array, the same
        // bottom-aligned placement that loadCells uses.
        System.arraycopy(layout, 0, fresh, fresh.length - layout.length, layout.length);
        assertArrayEquals(fresh, play.cells());
    }
}
