/*
 * Drives BlastBlox through its View canvas and the Play helper, then checks the game's public
 * fields: menu items, mode, piece and cell types, header, level bar and screen state. Each test
 * builds a fresh Play, and states advance only as frames are run, so each check follows the frames
 * that produce it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs, each played through BlastBlox as it runs in the emulator. */
public class GameTest {

    @Test
    public void theMenuStartsTheChosenModeByKeyOrTap() throws Exception {
        Play play = new Play();
        // showMenu lists 3 entries plus one for each saved game it loads, so this count holds only
        // while neither the "puzzle" nor the "unlimited" store has a record.
        assertEquals(3, play.game.menu.itemCount);
        play.key(-2);
        play.key(-5);
        assertTrue(play.game.playing);
        // 51 is MENU_IDS' second entry, the puzzle mode.
        assertEquals(51, play.screen.mode);
        play.leave();
        assertFalse(play.game.playing);
        LabeledSprite unlimited = play.game.menu.cells[2];
        // The third cell carries id 52; tapping one pixel inside its corner lets itemAtPoint find
        // it.
        play.tap(play.game.menu.x + unlimited.x + 1, play.game.menu.y + unlimited.y + 1);
        assertTrue(play.game.playing);
        assertEquals(52, play.screen.mode);
        // a soft key leaves the game, and in the menu it exits
        play.key(-6);
        // While playing, the soft key gives leave, which saves progress and shows the menu. In the
        // menu it gives exit, whose notifyDestroyed ends the MIDlet, so it is no longer the
        // current one.
        play.key(-6);
        assertNotSame(play.game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void eachModeStartsWithItsOwnBoardAndPieces() throws Exception {
        Play play = new Play();
        play.start(50);
        play.until(1);
        // the tutorial's first piece is three bombs, its next three stones
        assertArrayEquals(new int[] {8, 8, 8}, new int[] {play.screen.blockRow.getBlock(0).type,
                play.screen.blockRow.getBlock(1).type, play.screen.blockRow.getBlock(2).type});
        // type takes a column, then a row. The tutorial's six-cell layout fills row 8, the bottom
        // one, and its column 0 is a 2.
        assertEquals(2, play.type(0, 8));
        play.drop(2, 0);
        assertArrayEquals(new int[] {9, 9, 9}, play.screen.header.values);

        play.leave();
        play.start(51);
        assertEquals("LEVEL 1", play.screen.messageBox.text);
        // Level 1's bar must fill to LEVEL_ICONS[1], which is 2 gems.
        assertEquals(GameConstants.LEVEL_ICONS[1], play.screen.levelBar.total);
        // Level 1's layout fills rows 7 and 8; row 8 is {2, 1, 2, 9, 9, 0}, so column 3 holds a 9.
        assertEquals(9, play.type(3, 8));
        play.until(1);

        play.leave();
        play.start(52);
        play.until(1);
        // The unlimited layout at index 0 is empty, so the bottom row starts with 0s.
        assertEquals(0, play.type(2, 8));
        // an unlimited level ends after its ticks, and the bar shows the next one
        play.screen.blockRow.timerTicks = play.screen.blockRow.ticksPerLevel - 3;
        // Three frames bring timerTicks to ticksPerLevel, which ends level 1.
        play.frames(3);
        assertEquals(2, play.screen.levelBar.level);
    }

    @Test
    public void keysMoveRotateAndDropThePiece() throws Exception {
        Play play = new Play();
        play.start(51);
        play.until(1);
        float x = play.screen.blockRow.getBlockX(1);
        play.hold(-4);
        play.frames(2);
        assertEquals(x + GameConstants.CELL_SIZE, play.screen.blockRow.getBlockX(1), 0.0F);
        play.hold(-3);
        play.frames(2);
        assertEquals(x, play.screen.blockRow.getBlockX(1), 0.0F);
        play.key(-1);
        play.frames(1);
        assertEquals(4, play.screen.blockRow.rotation);
        // the row lies flat: all three pieces at one height
        assertEquals(play.screen.blockRow.getBlockY(0), play.screen.blockRow.getBlockY(2), 0.0F);
        play.game.canvas.keyPressed(-2);
        float y = play.screen.blockRow.getBlockY(1);
        play.frames(2);
        // At BLOCK_SLOW_SPEED, two frames move the piece 4 pixels; any fall beyond that shows the
        // fast drop took effect.
        assertTrue(play.screen.blockRow.getBlockY(1) - y > 2 * GameConstants.BLOCK_SLOW_SPEED);
    }

    @Test
    public void tapsMoveRotateAndDropThePiece() throws Exception {
        Play play = new Play();
        play.start(51);
        play.until(1);
        play.frames(40);
        int column4 = play.screen.board.columnToX(4);
        play.game.canvas.pointerPressed(column4 + 5, 150);
        play.frames(6);
        play.game.canvas.pointerReleased(column4 + 5, 150);
        assertEquals(column4, play.screen.blockRow.getBlockX(1), 0.0F);
        play.tap(column4 + 5, (int) play.screen.blockRow.getBlockY(1) + 5);
        play.frames(1);
        assertEquals(4, play.screen.blockRow.rotation);
        // the bar at the bottom drops the piece fast
        play.game.canvas.pointerPressed(50, 215);
        assertTrue(play.screen.blockRow.fastDrop);
    }

    @Test
    public void theTutorialsBombsStonesAndCoinsEndWithCoinsCounted() throws Exception {
        Play play = new Play();
        play.start(50);
        play.drop(2, 0);
        play.until(1);
        // the bottom row's three 2s turned into diamonds, and the bombs blew up
        assertArrayEquals(new int[] {7, 7, 7}, new int[] {play.type(0, 8), play.type(1, 8), play.type(2, 8)});
        assertEquals(0, play.type(2, 7));
        assertTrue(play.screen.header.value > 0);
        play.drop(2, 0);
        play.drop(2, 0);
        play.until(1);
        // the coins turned the stones into coins, and all of them fell out onto the bar
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {play.type(0, 8), play.type(1, 8), play.type(2, 8)});
        assertEquals(9, play.screen.levelBar.value);
    }

    @Test
    public void aWonLevelLeadsToTheNextOne() throws Exception {
        Play play = new Play();
        play.start(51);
        // level 1 keeps column 5 free beside two stones; the fourth piece brings a coin on top
        play.drop(0, 0);
        play.drop(1, 0);
        play.drop(2, 0);
        // In layout 1, column 5 is 0 in both bottom rows, beside the stones in columns 3 and 4.
        // The 2 matches the two turns that the layout's comment gives the fourth piece.
        play.drop(5, 2);
        play.until(15);
        assertTrue(play.screen.levelBar.isFull());
        play.key(-5);
        play.until(11);
        assertEquals(2, play.screen.levelBar.level);
        assertEquals(2, play.game.levelUnlocked);
        assertEquals("LEVEL 2", play.screen.messageBox.text);
    }

    @Test
    public void aFullBoardEndsTheGameWithRetryOrLeave() throws Exception {
        Play play = new Play();
        play.start(51);
        while (play.screen.state != 17) {
            play.drop(2, 0);
        }
        play.key(-5);
        play.until(33);
        // In state 33, the canvas's answered calls retryLevel instead of passing the key to the
        // screen, so the level starts over with an empty top cell.
        play.key(-5);
        assertEquals(11, play.screen.state);
        assertEquals(0, play.type(2, 0));

        play.leave();
        play.start(52);
        while (play.screen.state != 18) {
            play.drop(2, 0);
        }
        // When the screen is in a prompt state, answered calls resume, so this tap only answers
        // the prompt; x 88 is the screen's middle column.
        play.tap(88, 100);
        play.until(34);
        play.tap(88, 100);
        assertEquals(12, play.screen.state);
        while (play.screen.state != 18) {
            play.drop(2, 0);
        }
        play.key(-5);
        play.until(34);
        // Leaving calls saveProgress before showMenu reloads the stores, so the unlimited game's
        // values are found.
        play.leave();
        assertFalse(play.game.playing);
        assertNotNull(play.game.unlimitedValues);
    }
}
