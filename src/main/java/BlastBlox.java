import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet: it builds the screen's parts, shows the menu, and hands keys, taps and frames to
 * the game screen. A saved game is one record in the store "puzzle" or "unlimited": the values
 * startLevel takes, then the board's cells.
 */
public final class BlastBlox extends MIDlet implements CommandListener, Runnable {

    // a menu entry that continues a saved game has its mode plus this as its id
    public static final int CONTINUE = 100;
    // the menu's entries, in TEXT_TABLE's order from its row 5
    public static final int[] MENU_IDS = {50, 51, 52, CONTINUE + 51, CONTINUE + 52};

    public int levelUnlocked = 1;
    /**
     * Filled in place by load; each holds BOARD_COLUMNS * BOARD_ROWS = 54 cells.
     */
    public int[] puzzleCells = new int[GameConstants.BOARD_COLUMNS * GameConstants.BOARD_ROWS];
    public int[] unlimitedCells = new int[GameConstants.BOARD_COLUMNS * GameConstants.BOARD_ROWS];
    // the values of the saved games, null where there is none
    public int[] puzzleValues;
    public int[] unlimitedValues;

    public View canvas;
    public PuzzleScreen screen;
    public ScrollCarousel menu;
    public boolean playing;
    public Thread ticker;
    public Command leave = new Command("Menu", Command.BACK, 1);
    public Command exit = new Command("Exit", Command.EXIT, 1);

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new View();
            this.canvas.setFullScreenMode(true);
            this.canvas.setCommandListener(this);
            ProgressBar bar = new ProgressBar(GameConstants.BAR_CAPS, GameConstants.BAR_FILL,
                    GameConstants.BAR_DIGITS, 2, GameConstants.SCREEN_WIDTH, 0, 2);
            // The bar stands on the screen's bottom edge.
            bar.y = GameConstants.SCREEN_HEIGHT - bar.height;
            bar.setBounds(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
            // state 7 on the right: the bar's right end shows the level number
            bar.setState(0, 0, 7, 0);
            this.screen = new PuzzleScreen(this, bar,
                    new Backdrop(GameConstants.BACKDROP_SHEET, GameConstants.BACKDROP_OVERLAY));
            this.menu = new ScrollCarousel(MENU_IDS.length, 0, 0, GameConstants.SCREEN_WIDTH,
                    GameConstants.SCREEN_HEIGHT, 8);
            this.showMenu();
        }
        // The canvas and its parts are built only on the first start, so a resume after pauseApp
        // returns to the same game; each start gets a new ticker thread.
        Display.getDisplay(this).setCurrent(this.canvas);
        this.ticker = new Thread(this);
        this.ticker.start();
    }

    protected void pauseApp() {
        // Clearing ticker ends run's loop after its current sleep.
        this.ticker = null;
    }

    protected void destroyApp(boolean unconditional) {
        this.ticker = null;
    }

    // repaints about twenty times a second; each paint is one frame of the game
    public void run() {
        // Only the thread held in ticker keeps painting, so an older ticker stops once a newer one
        // has been started.
        while (this.ticker == Thread.currentThread()) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.exit) {
            this.destroyApp(true);
            this.notifyDestroyed();
        } else {
            // Every command but exit is the leave command: the game is saved before the menu
            // reloads the saved games.
            this.screen.saveProgress();
            this.showMenu();
        }
    }

    // the menu lists the three modes, and a continue entry for each saved game
    public void showMenu() {
        this.playing = false;
        this.puzzleValues = this.load("puzzle", this.puzzleCells);
        this.unlimitedValues = this.load("unlimited", this.unlimitedCells);
        // Always the three modes, plus one continue entry for each store that loaded.
        int count = 3 + (this.puzzleValues != null ? 1 : 0) + (this.unlimitedValues != null ? 1 : 0);
        String[] texts = new String[count];
        int[] ids = new int[count];
        for (int i = 0, n = 0; i < MENU_IDS.length; ++i) {
            // Entries 3 and 4 are the puzzle and unlimited continue entries, kept only where that
            // game loaded; text row 5 + i belongs to MENU_IDS[i].
            if (i < 3 || (i == 3 ? this.puzzleValues : this.unlimitedValues) != null) {
                texts[n] = GameConstants.TEXT_TABLE[5 + i][GameConstants.LANGUAGE];
                ids[n++] = MENU_IDS[i];
            }
        }
        this.menu.setItems(texts, ids, ids);
        this.menu.x = (GameConstants.SCREEN_WIDTH - this.menu.width) / 2;
        this.menu.y = (GameConstants.SCREEN_HEIGHT - this.menu.height) / 2;
        this.canvas.removeCommand(this.leave);
        this.canvas.addCommand(this.exit);
    }

    public void start(int id) {
        // Only 151 and 152 lie above CONTINUE; their mode is 51 or 52, and values hold startValue,
        // score, multiplier, gems or ticks, and level.
        if (id > CONTINUE) {
            int[] values = id == CONTINUE + 51 ? this.puzzleValues : this.unlimitedValues;
            this.screen.mode = id - CONTINUE;
            this.screen.startLevel(values[0], values[1], values[2], values[3], values[4],
                    this.screen.mode == 51 ? this.puzzleCells : this.unlimitedCells);
        } else {
            this.screen.mode = id;
            this.screen.startDefaultLevel();
        }
        this.playing = true;
        this.canvas.removeCommand(this.exit);
        this.canvas.addCommand(this.leave);
    }

    // a short tone: 1 a bomb, 2 a stone, 3 a diamond
    public void playfx(int sound) {
        try {
            // Note numbers 48, 60 and 72, one octave apart, each 120 ms at volume 80.
            Manager.playTone(36 + 12 * sound, 120, 80);
        } catch (MediaException e) {
            // a phone without tones plays the game silently
        }
    }

    public void saveGamePuzzle(int startValue, int score, int multiplier, int gems, int level) {
        this.save("puzzle", new int[] {startValue, score, multiplier, gems, level}, this.puzzleCells);
    }

    // an unlimited game carries its ticks where a puzzle level has its gems
    public void saveGameUnlimited(int score, int multiplier, int ticks, int level) {
        // The 0 keeps the record at five values, so load reads both kinds alike.
        this.save("unlimited", new int[] {0, score, multiplier, ticks, level}, this.unlimitedCells);
    }

    /**
     * The record is five ints then 54 cells, 4 bytes each: 236 bytes.
     */
    private void save(String name, int[] values, int[] cells) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; ++i) {
                out.writeInt(values[i]);
            }
            for (int i = 0; i < cells.length; ++i) {
                out.writeInt(cells[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The store holds a single record; the first one added to a new store gets ID 1, which
            // later saves overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            // the game goes on unsaved
        } catch (RecordStoreException e) {
            // the game goes on unsaved
        }
    }

    // reads a saved game's cells into cells and returns its values, or null where there is none
    private int[] load(String name, int[] cells) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // The bytes are read out before the store closes; the stream then parses them.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            int[] values = new int[5];
            for (int i = 0; i < values.length; ++i) {
                values[i] = in.readInt();
            }
            for (int i = 0; i < cells.length; ++i) {
                cells[i] = in.readInt();
            }
            return values;
        } catch (IOException e) {
            return null;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * The full-screen canvas. In a game a key or tap goes to the screen; in a prompt it answers
     * the prompt, and after a lost game it plays the level again.
     */
    public final class View extends Canvas {

        protected void paint(Graphics g) {
            if (!playing) {
                g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
                menu.render(g);
                return;
            }
            screen.paint(g);
            // the message of a won level or of the last level has left
            if (screen.state == 31) {
                // The state is checked after the frame is painted, so the message's last frame
                // shows before the next level or the menu.
                screen.advanceLevel();
            } else if (screen.state == 32) {
                showMenu();
            }
        }

        protected void keyPressed(int key) {
            // in full-screen mode the soft keys come here as keys: they give the screen's command
            if (key == -6 || key == -7) {
                commandAction(playing ? leave : exit, this);
            } else if (!playing) {
                int action = this.getGameAction(key);
                if (action == UP) {
                    menu.previous();
                } else if (action == DOWN) {
                    menu.next();
                } else if (action == FIRE) {
                    start(menu.getSelectedId());
                }
            } else if (!this.answered()) {
                screen.onKeyPressed(key);
            }
        }

        protected void keyReleased(int key) {
            if (playing) {
                // Any release ends a drag, whichever key started it.
                screen.cancelDrag();
            }
        }

        protected void pointerPressed(int x, int y) {
            if (!playing) {
                int id = menu.itemAtPoint(x, y);
                // -1 means the tap missed every entry.
                if (id > -1) {
                    start(id);
                }
            } else if (!this.answered()) {
                screen.onPointerPressed(x, y);
            }
        }

        protected void pointerReleased(int x, int y) {
            if (playing) {
                screen.cancelDrag();
            }
        }

        /**
         * True when the event answered a prompt or started a retry; states 33 and 34 follow a lost
         * game.
         */
        private boolean answered() {
            if (screen.isPromptState()) {
                screen.resume();
            } else if (screen.state == 33 || screen.state == 34) {
                screen.retryLevel();
            } else {
                return false;
            }
            return true;
        }
    }
}
