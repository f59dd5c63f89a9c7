import javax.microedition.lcdui.Image;

/**
 * The game's sizes, speeds, texts, levels and images. The images are PNG resources loaded when
 * this class is first used, which is at the start.
 */
public final class GameConstants {

    // the full-screen canvas of the default device
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 220;

    // BlockState's frames are 18 pixels square
    public static final int CELL_SIZE = 18;
    public static final int BOARD_COLUMNS = 6;
    // 9 rows fill the screen between the header (40 high) and the bar (18 high)
    public static final int BOARD_ROWS = 9;

    // Pixels a frame. Each divides CELL_SIZE, so falling pieces and blocks come to rest on cell
    // boundaries, and a sideways move ends on a column.
    public static final float BLOCK_SLOW_SPEED = 2.0F;
    /**
     * At 2 pixels a piece falls one cell in 9 frames, at 6 in 3; the board at 3 pixels takes 6
     * frames a cell.
     */
    public static final float BLOCK_FAST_SPEED = 6.0F;
    public static final float BOARD_SLOW_SPEED = 3.0F;
    public static final float BOARD_FAST_SPEED = 6.0F;
    public static final float HORIZONTAL_STEP = 6.0F;

    // the header: its image, and how far its bottom reaches down over the board's top
    public static final Image PANEL_IMAGE = load("/panel.png");
    public static final int PANEL_HEIGHT_OFFSET = 4;
    // the strip of the header that is repainted over the falling pieces each frame
    public static final int SOURCE_X = 0;
    public static final int SOURCE_Y = 36;
    public static final int SOURCE_WIDTH = 176;
    // the header's score digits (10 x 2 frames) and the strip of tiles that preview the next
    // piece, one square tile a block type
    public static final Image SCORE_DIGITS = load("/score.png");
    public static final Image NEXT_TILES = load("/next.png");
    // where the header shows the score (x, y), and the preview's middle column and top row
    public static final int SCORE_X = 8;
    public static final int SCORE_Y = 14;
    public static final int NEXT_X = 150;
    public static final int NEXT_Y = 2;

    // block sheets, framed as BlockState's tables say: regular blocks, types 7 to 10, regular
    // blocks being cleared, and a bomb's blast
    public static final Image BLOCK_SHEET_LOW = load("/blocks.png");
    public static final Image BLOCK_SHEET_HIGH = load("/bonus.png");
    public static final Image CLEARING_SHEET = load("/explosion.png");
    public static final Image BLAST_SHEET = load("/blast.png");
    // the arrow that shows where the next piece comes down
    public static final Image DROP_ARROW = load("/drop.png");

    // The level bar: its caps (2 x 2 frames), its fill track (empty and full) and its digits.
    // The caps are a whole cell high, since PuzzleScreen.isBlockedAt measures a piece's last step
    // from the screen's bottom.
    public static final Image BAR_CAPS = load("/barcaps.png");
    public static final Image BAR_FILL = load("/barfill.png");
    public static final Image BAR_DIGITS = load("/level.png");

    // the stages' pictures, one under another, and their overlay strips
    public static final Image BACKDROP_SHEET = load("/backdrop.png");
    public static final Image BACKDROP_OVERLAY = load("/overlay.png");
    /**
     * Must match both the overlay's frame count and the pictures in BACKDROP_SHEET; STAGE_ROWS has
     * one entry a stage.
     */
    public static final int STAGE_COUNT = 5;
    // where, from the top of the play area, each stage's overlay strip stands
    public static final int[] STAGE_ROWS = {16, 48, 80, 112, 144};

    // the menu: a button (2 x 2 frames) and the arrows beside the chosen one (left, right)
    public static final Image buttonImage = load("/button.png");
    public static final Image arrowImage = load("/arrows.png");
    public static final boolean hideArrows = false;

    // the texts come in one language
    public static final int LANGUAGE = 0;
    // level title, mode title, go, level complete, all levels complete, then the menu entries:
    // the three modes and the two saved games
    public static final String[][] TEXT_TABLE = {{"LEVEL"}, {"GET READY"}, {"GO!"},
            {"LEVEL\nCOMPLETE"}, {"ALL LEVELS\nCOMPLETE"}, {"TUTORIAL"}, {"PUZZLE"},
            {"UNLIMITED"}, {"CONTINUE PUZZLE"}, {"CONTINUE UNLIMITED"}};
    public static final String[] COMBO_LABELS = {"COMBO X"};
    public static final String[] BLOCKED_TEXTS = {"BLOCKED!"};

    // frames a combo message waits before it leaves
    public static final int MESSAGE_DELAY = 20;
    // frames between two sounds
    public static final int SOUND_INTERVAL = 4;
    // an unlimited level lasts 150 * scale ticks, half a minute at twenty frames a second
    public static final int scale = 4;

    // Index 0 is unlimited mode, 1 to 40 the puzzle levels and 41 the tutorial. A layout fills
    // the board's bottom rows, six cells a row; the icon entry is the gems a level asks for.
    // Each puzzle level keeps one column empty beside stones in the bottom row. The fourth piece
    // of a level has a coin on top: turned twice and dropped into that column, it turns the
    // stones into coins, which fall out with it, at least as many as the level asks for.
    // The tutorial's bottom row holds the 2s its first pieces, dropped in column 2, turn into
    // diamonds, stones and then coins, so that the coins fall out and count on the bar.
    public static final int[][] LEVEL_LAYOUTS = {
        {},
        {2, 2, 2, 1, 1, 0, 2, 1, 2, 9, 9, 0},
        {1, 1, 1, 2, 0, 2, 1, 2, 9, 9, 0, 2},
        {2, 2, 2, 0, 1, 1, 2, 1, 2, 0, 9, 9},
        {1, 1, 0, 2, 2, 2, 1, 2, 0, 9, 9, 2},
        {2, 0, 2, 1, 1, 1, 2, 0, 9, 9, 2, 1},
        {0, 1, 1, 2, 2, 2, 0, 9, 9, 2, 1, 2},
        {2, 2, 2, 1, 1, 0, 2, 1, 2, 9, 9, 0},
        {1, 1, 1, 2, 0, 2, 1, 2, 9, 9, 0, 2},
        {2, 2, 2, 0, 1, 1, 9, 9, 9, 0, 2, 1},
        {2, 2, 0, 3, 3, 3, 2, 3, 0, 9, 9, 9},
        {3, 0, 3, 1, 7, 1, 1, 0, 2, 2, 2, 3, 3, 0, 9, 9, 9, 2},
        {0, 1, 1, 7, 2, 2, 0, 2, 3, 3, 3, 1, 0, 9, 9, 9, 2, 3},
        {2, 2, 7, 3, 3, 0, 3, 3, 1, 1, 1, 0, 2, 3, 9, 9, 9, 0},
        {3, 7, 3, 1, 0, 1, 1, 1, 2, 2, 0, 3, 3, 9, 9, 9, 0, 2},
        {7, 1, 1, 0, 2, 2, 2, 2, 3, 0, 3, 1, 9, 9, 9, 0, 2, 3},
        {2, 2, 0, 3, 3, 7, 3, 3, 0, 1, 1, 2, 2, 3, 0, 9, 9, 9},
        {3, 0, 3, 1, 7, 1, 1, 0, 2, 2, 2, 3, 3, 0, 9, 9, 9, 9},
        {0, 1, 1, 7, 2, 2, 0, 2, 3, 3, 3, 1, 0, 9, 9, 9, 9, 3},
        {2, 2, 7, 3, 3, 0, 3, 3, 1, 1, 1, 0, 2, 9, 9, 9, 9, 0},
        {1, 7, 1, 2, 0, 2, 2, 2, 3, 3, 0, 4, 9, 9, 9, 9, 0, 2},
        {7, 2, 2, 0, 3, 3, 3, 3, 4, 0, 4, 1, 4, 1, 1, 0, 2, 2, 9, 9, 9, 0, 9, 3},
        {3, 3, 0, 4, 4, 7, 4, 4, 0, 1, 1, 2, 1, 2, 0, 2, 3, 3, 3, 9, 0, 9, 9, 9},
        {4, 0, 4, 1, 7, 1, 1, 0, 2, 2, 2, 3, 2, 0, 3, 3, 4, 4, 4, 0, 9, 9, 9, 9},
        {0, 1, 1, 7, 2, 2, 0, 2, 3, 3, 3, 4, 0, 4, 4, 4, 1, 1, 0, 9, 9, 9, 9, 2},
        {2, 2, 7, 3, 3, 0, 3, 3, 4, 4, 4, 0, 4, 1, 1, 1, 2, 0, 9, 9, 9, 9, 9, 0},
        {3, 7, 3, 4, 0, 4, 4, 4, 1, 1, 0, 2, 1, 2, 2, 2, 0, 3, 9, 9, 9, 9, 0, 9},
        {7, 4, 4, 0, 1, 1, 1, 1, 2, 0, 2, 3, 2, 3, 3, 0, 4, 4, 9, 9, 9, 0, 9, 9},
        {1, 1, 0, 2, 2, 7, 2, 2, 0, 3, 3, 4, 3, 4, 0, 4, 1, 1, 9, 9, 0, 9, 9, 9},
        {2, 0, 2, 3, 7, 3, 3, 0, 4, 4, 4, 1, 4, 0, 1, 1, 2, 2, 9, 0, 9, 9, 9, 9},
        {0, 1, 1, 7, 2, 2, 0, 2, 3, 3, 3, 4, 0, 4, 4, 4, 5, 5, 0, 9, 9, 9, 9, 9},
        {2, 2, 7, 3, 3, 0, 3, 3, 4, 4, 4, 0, 4, 5, 5, 5, 1, 0, 1, 1, 1, 2, 2, 0, 9, 9, 9, 9, 9, 0},
        {3, 7, 3, 4, 0, 4, 4, 4, 5, 5, 0, 1, 5, 1, 1, 1, 0, 2, 2, 2, 2, 3, 0, 3, 9, 9, 9, 9, 0, 9},
        {7, 4, 4, 0, 5, 5, 5, 5, 1, 0, 1, 2, 1, 2, 2, 0, 3, 3, 3, 3, 3, 0, 4, 4, 9, 9, 9, 0, 9, 9},
        {5, 5, 0, 1, 1, 7, 1, 1, 0, 2, 2, 3, 2, 3, 0, 3, 4, 4, 4, 4, 0, 5, 5, 5, 9, 9, 0, 9, 9, 9},
        {1, 0, 1, 2, 7, 2, 2, 0, 3, 3, 3, 4, 3, 0, 4, 4, 5, 5, 5, 0, 5, 1, 1, 1, 9, 0, 9, 9, 9, 9},
        {0, 2, 2, 7, 3, 3, 0, 3, 4, 4, 4, 5, 0, 5, 5, 5, 1, 1, 0, 1, 1, 2, 2, 2, 0, 9, 9, 9, 9, 9},
        {3, 3, 7, 4, 4, 0, 4, 4, 5, 5, 5, 0, 5, 1, 1, 1, 2, 0, 2, 2, 2, 3, 3, 0, 9, 9, 9, 9, 9, 0},
        {4, 7, 4, 5, 0, 5, 5, 5, 1, 1, 0, 2, 1, 2, 2, 2, 0, 3, 3, 3, 3, 4, 0, 4, 9, 9, 9, 9, 0, 9},
        {7, 5, 5, 0, 1, 1, 1, 1, 2, 0, 2, 3, 2, 3, 3, 0, 4, 4, 4, 4, 4, 0, 5, 5, 9, 9, 9, 0, 9, 9},
        {1, 1, 0, 2, 2, 7, 2, 2, 0, 3, 3, 4, 3, 4, 0, 4, 5, 5, 5, 5, 0, 1, 1, 1, 9, 9, 0, 9, 9, 9},
        {2, 2, 2, 3, 3, 1}};
    /**
     * One gem count per layout, index for index: 2 for levels 1 to 8, rising by one every eight
     * levels to 6 for 33 to 40. Each layout's length is a multiple of six: 12, 18, 24 or 30 cells
     * fill 2 to 5 rows, the tutorial's 6 fill one.
     */
    public static final int[] LEVEL_ICONS = {0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 3};

    // The font: one row of glyphs, the digits, A to Z and "!.:-"; lower case is drawn as upper.
    public static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ!.:-";
    public static final Image fontSheet = load("/font.png");
    /**
     * One width per GLYPHS character, 40 in all; I, '!', '.' and ':' are 2 wide, M and W 8.
     */
    public static final int[] fontGlyphWidths = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 2, 6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 2, 2, 2, 5};
    /**
     * Filled by the static block below, which runs after the width table is set, since statics
     * initialize in textual order.
     */
    public static final int[] fontGlyphOffsets = new int[GLYPHS.length()];
    // 2 for glyphs from the top of the line, 0 for those at x-height (see BitmapText.glyphY)
    public static final int[] glyphKinds = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0};
    public static final int fontLineHeight = 10;
    public static final int fontVerticalPad = 2;
    public static final int fontCharSpacing = 1;
    public static final int fontSpaceWidth = 5;
    public static final int fontLineGap = 2;
    public static final int fontParagraphGap = 6;
    public static final int maxLines = 4;

    static {
        // the glyphs stand side by side in the sheet
        for (int i = 1; i < fontGlyphOffsets.length; ++i) {
            // Each glyph starts where the last one ended: A (index 10) starts at 60, J (index 19)
            // at 18 * 6 + 2 = 110.
            fontGlyphOffsets[i] = fontGlyphOffsets[i - 1] + fontGlyphWidths[i - 1];
        }
    }

    // the glyph at index i of text: -1 a space, -2 a line break ('\n'), -3 a paragraph break
    // ('|'); a character the font lacks is left as a space
    public static int codeAt(String text, int i) {
        char c = text.charAt(i);
        if (c == '\n') {
            return -2;
        }
        if (c == '|') {
            return -3;
        }
        // A space is not in GLYPHS, so it and any missing character come out -1.
        return GLYPHS.indexOf(Character.toUpperCase(c));
    }

    private static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (java.io.IOException e) {
            // A missing image fails this class's initialization, so the game stops at its first
            // use.
            throw new RuntimeException(name);
        }
    }
}
