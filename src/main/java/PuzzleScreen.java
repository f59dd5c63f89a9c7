/*
 * Runs one play screen of a falling-row block puzzle: the constructor lays out the header, the
 * falling row, the board and the message box, using shared constants and the progress bar's size.
 * paint is the per-frame entry point. States below 11 advance the gameplay state machine in
 * updateGame, states 11 to 20 advance message sequencing in updateMessages, and every frame then
 * redraws through paintScene. Pointer and key handlers only set flags (drag, hold, tap, targetX),
 * and updateGame consumes them while state is 1. beginLevel resets those flags, the row, the board
 * and the bar, then picks the first state. mode (50, 51 or 52) switches level, timer and save
 * behaviour throughout.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen {
    public BlastBlox    game;
    public ProgressBar  levelBar;
    public Backdrop     backdrop;
    public HudPanel     header;
    public FallingBlocks blockRow;
    public BitmapText   messageBox;
    public Board        board;

    /**
     * Only 50, 51 and 52 are tested. Mode 51 uses per-level icons and gem progress and can finish
     * a level. Mode 52 saves to the unlimited slot and steps the bar icon on timer ticks. Mode 50
     * feeds fixed block types for its first stages.
     */
    public int          mode = 0;
    /**
     * 1 to 10 are gameplay steps and 11 to 18 are message and prompt steps. 31 to 34 are set once
     * a prompt finishes, and paint advances neither machine for them.
     */
    public int          state;
    /**
     * Cleared when a level-end or stack-full prompt appears. updateMessages does nothing until
     * resume() sets it again.
     */
    public boolean      inputEnabled;
    /**
     * In mode 50, counts rounds up to 4. While it is below 3, landed rows are refilled with type
     * stage+8.
     */
    public int          stage = 0;
    public boolean      animating;

    public int screenWidth;
    public int screenHeight;
    public int originX;
    public int boardTop;
    public int panelWidth;
    public int panelHeight;
    public int barHeight;
    public int marginX;
    public int marginY;
    public int columns;
    public int rows;

    /**
     * dragLeft/dragRight ask for a step that is checked against collisions. holdLeft/holdRight
     * keep the row moving until it is grid-aligned. tapped is consumed once as a rotation. targetX
     * is the pixel x at which a drag stops, and -1 means none.
     */
    public boolean      dragLeft;
    public boolean      dragRight;
    public boolean      holdLeft;
    public boolean      holdRight;
    public boolean      tapped;
    public int          targetX;
    public boolean      needsPaint;

    public PuzzleScreen(BlastBlox game, ProgressBar bar, Backdrop backdrop) {
        this.game       = game;
        this.levelBar   = bar;
        this.backdrop   = backdrop;

        this.screenWidth  = GameConstants.SCREEN_WIDTH;
        this.screenHeight = GameConstants.SCREEN_HEIGHT;
        this.barHeight    = bar.height;
        this.columns      = GameConstants.BOARD_COLUMNS;
        this.rows         = GameConstants.BOARD_ROWS;
        // Centres the board horizontally. The board's bottom sits above the bar, which takes
        // barInset in landscape and the full height in portrait.
        this.marginX      = (screenWidth - (columns * GameConstants.CELL_SIZE)) / 2;
        this.marginY      = screenHeight
                - (screenWidth > screenHeight ? bar.barInset : bar.height)
                - (rows * GameConstants.CELL_SIZE);
        this.originX      = 0;
        // The play area starts where the header image ends, less the overlap offset. panelHeight
        // then runs from there down to barInset above the screen bottom.
        this.boardTop     = GameConstants.PANEL_IMAGE.getHeight() - GameConstants.PANEL_HEIGHT_OFFSET;
        this.panelWidth   = screenWidth;
        this.panelHeight  = screenHeight
                - (boardTop + bar.barInset);

        header = new HudPanel(GameConstants.PANEL_IMAGE, GameConstants.SCORE_DIGITS,
                GameConstants.NEXT_TILES, screenWidth, 1, 7,
                GameConstants.SCORE_X, GameConstants.SCORE_Y,
                GameConstants.NEXT_X, GameConstants.NEXT_Y);
        header.setSource(GameConstants.SOURCE_X, GameConstants.SOURCE_Y,
                GameConstants.SOURCE_WIDTH, GameConstants.PANEL_HEIGHT_OFFSET);
        header.setBounds(0, 0, screenWidth, screenHeight);

        // The falling row and the board get the same marginX, marginY and cell size. The collision
        // checks compare row pixel positions directly with board column tops, so the two must stay
        // in the same coordinates.
        blockRow = new FallingBlocks(GameConstants.BLOCK_SHEET_LOW,
                GameConstants.BLOCK_SHEET_HIGH, GameConstants.DROP_ARROW,
                GameConstants.CELL_SIZE, boardTop, marginX, marginY,
                GameConstants.CELL_SIZE * columns, GameConstants.CELL_SIZE * rows);
        blockRow.setBounds(originX, boardTop, panelWidth,
                screenHeight - (boardTop + (screenWidth > screenHeight ? bar.barInset : bar.height)));
        blockRow.setSpeeds(GameConstants.BLOCK_SLOW_SPEED, GameConstants.BLOCK_FAST_SPEED);
        blockRow.horizontalStep = GameConstants.HORIZONTAL_STEP;

        board = new Board(GameConstants.BLOCK_SHEET_LOW, GameConstants.BLOCK_SHEET_HIGH,
                GameConstants.CLEARING_SHEET, GameConstants.BLAST_SHEET,
                marginX, marginY, columns, rows, GameConstants.CELL_SIZE, game);
        board.setBounds(originX, boardTop, panelWidth,
                screenHeight - (boardTop + (screenWidth > screenHeight ? bar.barInset : bar.height)));
        board.setSpeeds(GameConstants.BOARD_SLOW_SPEED, GameConstants.BOARD_FAST_SPEED);

        messageBox = new BitmapText(GameConstants.fontSheet, GameConstants.fontGlyphWidths,
                GameConstants.fontGlyphOffsets, GameConstants.fontLineHeight,
                GameConstants.fontVerticalPad, GameConstants.fontCharSpacing,
                GameConstants.fontSpaceWidth, GameConstants.fontLineGap,
                GameConstants.fontParagraphGap);
        messageBox.setBounds(marginX, marginY, GameConstants.CELL_SIZE * columns,
                GameConstants.CELL_SIZE * rows);
        messageBox.setViewport(originX, boardTop, panelWidth, panelHeight);
    }

    /**
     * Shared setup for every start path. showTitle only matters when multiplier is 1 or less,
     * because a carried combo always goes straight to state 4 with the combo text.
     */
    private void beginLevel(int startValue, int score, int multiplier, int gems,
                            int level, int[] layout, boolean showTitle) {
        // Block variety grows every ten levels and is capped at 5. For example, level 23 in mode
        // 51 gives 20/10 + 2 = 4, and level 35 in another mode gives 3 + 3 = 6, which is capped to
        // 5.
        int maxType = mode == 51
                ? (level - level % 10) / 10 + 2
                : (level - level % 10) / 10 + 3;
        blockRow.maxValue = maxType > 5 ? 5 : maxType;
        if (mode == 51) {
            blockRow.startGame(4, 0);
        } else {
            blockRow.startGame(3 + level, gems);
        }
        if (mode == 50) {
            blockRow.setTypes(8, 8, 8);
        } else {
            blockRow.generateTypes();
        }
        // Board cells are loaded before score, multiplier and gems are restored, so a saved layout
        // and its counters come back together.
        board.combWith = 3;
        board.loadCells(layout);
        board.score = score;
        board.multiplier = multiplier;
        board.gemsCollected = gems;
        header.startValue = startValue;
        header.setValue(score);
        header.setValues(blockRow.typeQueue);
        // Mode 51 indexes LEVEL_ICONS by level, so level must be a valid index. Other modes always
        // use entry 41.
        levelBar.reset(mode == 51 ? GameConstants.LEVEL_ICONS[level] : GameConstants.LEVEL_ICONS[41]);
        if (mode == 51) {
            levelBar.setValue(gems);
        }
        levelBar.level = level;
        // A carried combo shows its label at once. messageState 4 means hidden, and paintScene
        // skips render for it.
        if (multiplier > 1) {
            messageBox.setText(GameConstants.COMBO_LABELS[GameConstants.LANGUAGE]
                    .concat(Integer.toString(multiplier)));
            messageBox.startAnimation();
            messageBox.resetAnimation();
            messageBox.messageState = 1;
            state = 4;
        } else if (showTitle) {
            if (mode == 51) {
                showMessage(GameConstants.TEXT_TABLE[0][GameConstants.LANGUAGE]
                        .concat(" ").concat(Integer.toString(level)));
                state = 11;
            } else {
                showMessage(GameConstants.TEXT_TABLE[1][GameConstants.LANGUAGE]);
                state = 12;
            }
        } else {
            messageBox.messageState = 4;
            state = 4;
        }
        // The backdrop stage changes every ten levels. showStage clamps the index to the last
        // stage.
        showStage((level - level % 10) / 10);
        backdrop.setBounds(originX, boardTop, panelWidth, panelHeight);
        // Drag, hold, tap and target are cleared so no input from the previous level carries into
        // the first frame.
        dragLeft = false;
        dragRight = false;
        holdLeft = false;
        holdRight = false;
        tapped = false;
        targetX = -1;
        board.clearEffects();
        inputEnabled = true;
        stage = 0;
        animating = false;
        refreshView();
    }

    /**
     * Resumes with saved values and no title message.
     */
    public final void startLevel(int startValue, int score, int multiplier, int gems,
                                 int level, int[] layout) {
        beginLevel(startValue, score, multiplier, gems, level, layout, false);
    }

    /**
     * Modes other than 50, 51 and 52 start nothing here.
     */
    public final void startDefaultLevel() {
        if (mode == 50) {
            beginLevel(0, 0, 0, 0, 0, GameConstants.LEVEL_LAYOUTS[41], true);
        } else if (mode == 51) {
            beginLevel(0, 0, 0, 0, 1, GameConstants.LEVEL_LAYOUTS[1], true);
        } else if (mode == 52) {
            beginLevel(0, 0, 0, 0, 1, GameConstants.LEVEL_LAYOUTS[0], true);
        }
    }

    /**
     * In mode 51 the current level restarts with the score reset to the value recorded at its
     * start, and multiplier and gems zeroed.
     */
    public final void retryLevel() {
        if (mode == 51) {
            beginLevel(header.startValue, header.startValue, 0, 0,
                    levelBar.level, GameConstants.LEVEL_LAYOUTS[levelBar.level], true);
        } else {
            startDefaultLevel();
        }
    }

    /**
     * Sets needsPaint so the next paintScene redraws the whole header and bar, not only their
     * dynamic parts.
     */
    public final void refreshView() {
        backdrop.setBounds(originX, boardTop, panelWidth, panelHeight);
        needsPaint = true;
    }

    /**
     * Raises game.levelUnlocked only upward, then starts the next level with the current score as
     * both start score and score. At level 40 nothing changes and false is returned.
     */
    public final boolean advanceLevel() {
        if (levelBar.level < 40) {
            if (game.levelUnlocked < levelBar.level + 1) {
                game.levelUnlocked = levelBar.level + 1;
            }
            beginLevel(header.value, header.value, 0, 0,
                    levelBar.level + 1, GameConstants.LEVEL_LAYOUTS[levelBar.level + 1], true);
            return true;
        }
        return false;
    }

    /**
     * Ends a press: stops dragging, lets the row finish its grid step and returns the board to
     * normal fall speed. targetX is kept, unlike cancelDrag.
     */
    public final void endDrag() {
        dragLeft = false;
        dragRight = false;
        blockRow.alignToStep();
        board.startNormalFall();
    }

    /**
     * Writes the save first, then resets stage and bar, because saveGame reads levelBar.level and
     * resetLevel resets the bar.
     */
    public final void saveProgress() {
        saveGame();
        resetLevel();
    }

    public final void saveGame() {
        if (mode == 51) {
            // State 33 follows the stack-full prompt in mode 51. The save then holds the level's
            // untouched layout and start score, so resuming restarts that level instead of the
            // lost board.
            if (state == 33) {
                board.loadCells(GameConstants.LEVEL_LAYOUTS[levelBar.level]);
                board.saveCells(game.puzzleCells);
                game.saveGamePuzzle(header.startValue, header.startValue, 0, 0, levelBar.level);
            } else {
                board.saveCells(game.puzzleCells);
                game.saveGamePuzzle(header.startValue, header.value,
                        board.multiplier, board.gemsCollected, levelBar.level);
            }
        } else if (mode == 52) {
            board.saveCells(game.unlimitedCells);
            // Mode 50 writes no save.
            game.saveGameUnlimited(header.value, board.multiplier, blockRow.timerTicks, levelBar.level);
        }
    }

    public final void resetLevel() {
        showStage(0);
        levelBar.reset(0);
        board.clearEffects();
    }

    private void showStage(int index) {
        // Clamps to the last stage. For example, level 40 with fewer than five stages still gets a
        // valid index.
        int safeIndex = index > GameConstants.STAGE_COUNT - 1 ? GameConstants.STAGE_COUNT - 1 : index;
        backdrop.setStage(safeIndex, GameConstants.STAGE_ROWS[safeIndex]);
    }

    public final int getScore() {
        return header.value;
    }

    /**
     * Order per frame: advance one state machine, advance message motion, then draw.
     */
    public final void paint(Graphics g) {
        if (state < 11) {
            updateGame();
        } else if (state < 21) {
            updateMessages();
        }
        messageBox.update();
        paintScene(g);
    }

    private void updateGame() {
        // Counted every gameplay frame regardless of state, so the board can space out its sounds.
        board.lastSoundTime++;
        switch (state) {
            case 1:
                // falling piece: gravity and horizontal input
                if (!checkBlockers()) {
                    blockRow.fall();
                }
                // A drag step needs no collision. Once a drag is refused or has ended, hold keeps
                // moving the row in the same direction only until it is grid-aligned, so it never
                // stops between columns.
                if (dragLeft && !hasLeftCollision()) {
                    blockRow.moveLeft();
                } else if (holdLeft && !blockRow.isAligned()) {
                    blockRow.moveLeft();
                }
                if (dragRight && !hasRightCollision()) {
                    blockRow.moveRight();
                } else if (holdRight && !blockRow.isAligned()) {
                    blockRow.moveRight();
                }
                // Compares the middle block's x. Reaching the target ends the drag, but the hold
                // flags stay set so any partial step still completes.
                if (targetX > -1 && blockRow.getBlockX(1) == targetX) {
                    dragLeft = false;
                    dragRight = false;
                    targetX = -1;
                }
                if (tapped) {
                    tryRotate();
                    tapped = false;
                }
                // checkLanded refills the queue and updates the header preview. The chain only
                // starts once allSettled reports every block in place.
                if (blockRow.checkLanded()) {
                    // load next block row
                    if (mode == 50 && stage < 3) {
                        blockRow.setTypes(stage + 8, stage + 8, stage + 8);
                    } else {
                        blockRow.generateTypes();
                    }
                    header.setValues(blockRow.typeQueue);
                } else if (blockRow.allSettled()) {
                    // resolve matches after landing
                    board.accumulateCombo();
                    state = 2;
                }
                break;

            case 2:
                // Each successful match pass raises the multiplier. The label slides in only at 2,
                // so one clear shows nothing and longer chains just update the text.
                if (board.resolveMatches()) {
                    board.playSounds();
                    board.multiplier++;
                    messageBox.setText(GameConstants.COMBO_LABELS[GameConstants.LANGUAGE]
                            .concat(Integer.toString(board.multiplier)));
                    if (board.multiplier == 2) {
                        showMessage(GameConstants.COMBO_LABELS[GameConstants.LANGUAGE]
                                .concat(Integer.toString(2)));
                    }
                    state = 3;
                } else {
                    state = 5;
                }
                break;

            case 3:
                // The score counts up in the header while the clear timers run.
                if (!board.advanceTimers()) {
                    state = 4;
                }
                header.raiseValue(board.score);
                break;

            case 4:
                // A pending fall goes to the shift animation in state 6. Otherwise the board is
                // rescanned for matches in state 2.
                state = board.prepareFall() ? 6 : 2;
                break;

            case 5:
                // Nothing to clear: gold falls are tried first, then raised rows in state 7. After
                // that a chain longer than one slides its label out (state 9), or the round ends
                // (state 10).
                if (board.prepareGoldFall()) {
                    state = 6;
                } else {
                    board.settle();
                    if (board.raiseRows()) {
                        state = 7;
                    }
                    // finish combo chain
                    else if (board.multiplier > 1) {
                        showMessageAt(GameConstants.MESSAGE_DELAY);
                        state = 9;
                    }
                    // finish round
                    else {
                        board.multiplier = 0;
                        state = 10;
                    }
                }
                break;

            case 6:
                // wait for fall animation
                if (!board.advanceShift()) {
                    // After each finished shift the board is settled and rescanned, so falls can
                    // trigger further matches.
                    board.settle();
                    state = 2;
                }
                header.raiseValue(board.score);
                if (mode == 51 || mode == 50) {
                    levelBar.setValue(board.gemsCollected);
                }
                break;

            case 7:
                if (board.wobbleColumns()) {
                    state = 8;
                }
                break;

            case 8:
                if (!board.shiftPending()) {
                    board.settle();
                    state = 2;
                }
                break;

            case 9:
                // wait for the combo message to finish
                if (messageBox.messageState == 1) {
                    board.multiplier = 0;
                    messageBox.messageState = 4;
                    state = 10;
                }
                break;

            case 10:
                // check level progress, otherwise start the next piece
                if (mode == 51 && levelBar.isFull()) {
                    if (levelBar.level == 40) {
                        showMessage(GameConstants.TEXT_TABLE[4][GameConstants.LANGUAGE]);
                        state = 16;
                        inputEnabled = false;
                    } else {
                        showMessage(GameConstants.TEXT_TABLE[3][GameConstants.LANGUAGE]);
                        state = 15;
                        inputEnabled = false;
                    }
                } else {
                    if (mode == 50 && stage < 4) {
                        stage++;
                        animating = true;
                    }
                    state = 1;
                    // Lays out the next queued row and returns to state 1 for player control.
                    blockRow.layoutBlocks();
                }
                break;
        }

        // In mode 52 the timer ticks every gameplay frame, whatever the state.
        if (mode == 52 && blockRow.advanceTick()) {
            levelBar.advanceIcon();
        }
    }

    private void updateMessages() {
        // Prompt states 15 to 18 are entered with input disabled, so they advance only after
        // resume().
        if (!inputEnabled) {
            return;
        }
        // A message runs in two phases. When it arrives at the centre it is sent off left after
        // half the message delay. When messageState 1 is reported again, away from the centre, the
        // slide-out is done and the switch below picks the next step.
        if (messageBox.messageState == 1
                && messageBox.x == messageBox.centerX()) {
            showMessageAt(GameConstants.MESSAGE_DELAY / 2);
            return;
        }
        if (messageBox.messageState != 1) {
            return;
        }
        messageBox.messageState = 4;
        switch (state) {
            case 11:
                // Mode 51 levels show the level title, then the text at index 2, then play begins
                // in state 4.
                showMessage(GameConstants.TEXT_TABLE[2][GameConstants.LANGUAGE]);
                state = 13;
                break;
            case 12:
                if (mode == 52) {
                    showMessage(GameConstants.TEXT_TABLE[2][GameConstants.LANGUAGE]);
                    state = 13;
                } else {
                    state = 4;
                }
                break;
            case 13:
                state = 4;
                break;
            case 15:
                state = 31;
                break;
            case 16:
                state = 32;
                break;
            case 17:
                state = 33;
                break;
            case 18:
                state = 34;
                break;
        }
    }

    /**
     * True exactly for the four prompt states that disable input.
     */
    public final boolean isPromptState() {
        return state >= 15 && state <= 18;
    }

    public final void resume() {
        inputEnabled = true;
    }

    /**
     * Starts off the right edge, vertically centred, and slides to the centre with no delay.
     */
    private void showMessage(String text) {
        messageBox.setText(text);
        messageBox.x = screenWidth;
        messageBox.y = messageBox.centerY();
        messageBox.setMotion(20, 0.7F, 0.8F);
        messageBox.animateTo(0, messageBox.centerX(), messageBox.centerY(), 8);
    }

    /**
     * Starts at the centre and, after delay frames, slides off the left edge to -width.
     */
    private void showMessageAt(int delay) {
        messageBox.x = messageBox.centerX();
        messageBox.y = messageBox.centerY();
        messageBox.setMotion(0, 0.0F, 0.0F);
        messageBox.animateTo(delay, -messageBox.width, messageBox.centerY(), 8);
    }

    public final void onPointerPressed(int x, int y) {
        // Only while the row is falling: a press on the row or the header rotates, and a press on
        // the bar knob or right part snaps the row to its next step. A press right of the middle
        // block by more than one cell, or left of it, drags toward the column under x. A press
        // within that one-cell span does nothing.
        if (state == 1) {
            if (blockRow.containsPoint(x, y) || header.contains(x, y)) {
                tapped = true;
            } else if (levelBar.hitKnob(x, y) || levelBar.hitRight(x, y)) {
                blockRow.snapToNextStep();
            } else if (x > blockRow.getBlockX(1) + GameConstants.CELL_SIZE) {
                dragRight = true;
                holdLeft = false;
                holdRight = true;
                int col = board.columnOf(x);
                targetX = board.columnToX(col);
            } else if (x < blockRow.getBlockX(1)) {
                dragLeft = true;
                holdRight = false;
                holdLeft = true;
                int col = board.columnOf(x);
                targetX = board.columnToX(col);
            }
        }
        // Fast fall is requested in every state, not only while a row is falling.
        if (levelBar.hitKnob(x, y) || levelBar.hitRight(x, y)) {
            board.startFastFall();
        }
    }

    /**
     * Same as endDrag but also clears targetX, so no later frame stops a drag at an old column.
     */
    public final void cancelDrag() {
        dragLeft = false;
        dragRight = false;
        targetX = -1;
        blockRow.alignToStep();
        board.startNormalFall();
    }

    /**
     * Each action accepts two key codes. Movement and rotation only act in state 1, while the drop
     * key snaps the row and starts fast fall in any state.
     */
    public final void onKeyPressed(int key) {
        if (state == 1) {
            if (key == -4 || key == 104) {
                dragRight = true;
                holdLeft = false;
                holdRight = true;
            } else if (key == -3 || key == 102) {
                dragLeft = true;
                holdRight = false;
                holdLeft = true;
            } else if (key == -1 || key == 116) {
                tapped = true;
            }
        }
        if (key == -2 || key == 98) {
            blockRow.snapToNextStep();
            board.startFastFall();
        }
    }

    public final void stopMotion() {
        dragLeft = false;
        dragRight = false;
        blockRow.alignToStep();
        board.startNormalFall();
    }

    /**
     * Rotation is refused near the side walls, after any block has settled, or when there is not
     * enough room. The neighbouring columns must not rise above the middle block's bottom, and its
     * own column needs two cells of space.
     */
    private void tryRotate() {
        // The middle block must have a full column on each side. Its x must be at least one cell
        // past marginX and at most two cells before the right margin.
        if (blockRow.getBlockX(1) < GameConstants.CELL_SIZE + marginX
                || blockRow.getBlockX(1) > screenWidth - (GameConstants.CELL_SIZE * 2 + marginX)) {
            return;
        }
        if (blockRow.anySettled()) {
            return;
        }
        if (blockRow.getBlockY(1) + GameConstants.CELL_SIZE > board.getColumnTop(blockRow.getColumn(1) - 1)
                || blockRow.getBlockY(1) + GameConstants.CELL_SIZE > board.getColumnTop(blockRow.getColumnCeil(1) + 1)
                || blockRow.getBlockY(1) + GameConstants.CELL_SIZE * 2 > board.getColumnTop(blockRow.getColumn(1))) {
            return;
        }
        blockRow.rotate();
        // The header shows the row's direction only while the row is still in the air.
        if (!blockRow.landed) {
            header.setDirection(blockRow.rotation);
        }
    }

    private boolean checkBlockers() {
        boolean blocked = false;
        if (blockRow.rotation == 1) {
            // A rotated row (rotation 1) is checked from index 2 down to 0, otherwise from 0
            // up. The loop never exits early, so every block in the row gets its settle check on
            // the same frame.
            for (int i = 2; i > -1; i--) {
                if (isBlockedAt(i)) {
                    blocked = true;
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (isBlockedAt(i)) {
                    blocked = true;
                }
            }
        }
        return blocked;
    }

    /**
     * For an unsettled block, the bottom touching the top of either column it spans means contact.
     * When aligned, a block inside the board settles and joins the board, and one above marginY
     * means the stack is full. When not aligned, it is held as blocked until a horizontal step
     * completes.
     */
    private boolean isBlockedAt(int index) {
        boolean blocked = false;

        if (!blockRow.isSettled(index)) {
            if (blockRow.getBlockY(index) + GameConstants.CELL_SIZE >= board.getColumnTop(blockRow.getColumn(index))
                    || blockRow.getBlockY(index) + GameConstants.CELL_SIZE >= board.getColumnTop(blockRow.getColumnCeil(index))) {
                if (blockRow.isAligned()) {
                    if (blockRow.getBlockY(index) >= marginY) {
                        blockRow.setSettled(index, true);
                        board.addBlock(blockRow.getBlock(index));
                    } else if (blockRow.getBlockY(index) < marginY) {
                        // the stack reached the top of the board
                        messageBox.setText(GameConstants.BLOCKED_TEXTS[GameConstants.LANGUAGE]);
                        messageBox.x = messageBox.centerX();
                        messageBox.y = 0;
                        messageBox.setMotion(20, 0.7F, 0.8F);
                        messageBox.animateTo(0, messageBox.centerX(), messageBox.centerY(), 8);
                        // Switches to a prompt state, 17 in mode 51 and 18 otherwise, and disables
                        // input. The falling row is still drawn in these states.
                        state = mode == 51 ? 17 : 18;
                        inputEnabled = false;
                        blocked = true;
                    }
                } else {
                    blocked = true;
                }
            } else if (blockRow.getBlockY(index) + GameConstants.CELL_SIZE + blockRow.currentSpeed > board.getColumnTop(blockRow.getColumn(index))
                    || blockRow.getBlockY(index) + GameConstants.CELL_SIZE + blockRow.currentSpeed > board.getColumnTop(blockRow.getColumnCeil(index))) {
                // clamp the step to the remaining height
                blockRow.currentSpeed = (screenHeight - blockRow.getBlockY(index)) % GameConstants.CELL_SIZE;
            }
        }
        return blocked;
    }

    /**
     * Checks each of the three blocks. If a column exists to its left, an aligned block whose
     * bottom is below that column's top is blocked, and a block at or left of marginX is at the
     * wall. For example, x = marginX + 48 with 24-pixel cells is column 2, whose neighbour is
     * column 1. Any settled block also blocks sideways movement.
     */
    private boolean hasLeftCollision() {
        boolean blocked = false;

        for (int i = 0; i < 3; i++) {
            if ((blockRow.getBlockX(i) - marginX) / GameConstants.CELL_SIZE - 1.0f >= 0.0f
                    && blockRow.isAligned()
                    && blockRow.getBlockY(i) + GameConstants.CELL_SIZE > board.getColumnTop((int) ((blockRow.getBlockX(i) - marginX) / GameConstants.CELL_SIZE) - 1)) {
                blocked = true;
            } else if (blockRow.getBlockX(i) <= marginX) {
                blocked = true;
            }
        }
        if (blockRow.anySettled()) {
            blocked = true;
        }
        return blocked;
    }

    /**
     * Mirror of hasLeftCollision. The wall x, screenWidth minus marginX minus one cell, is where
     * the last column starts.
     */
    private boolean hasRightCollision() {
        boolean blocked = false;

        for (int i = 0; i < 3; i++) {
            if ((blockRow.getBlockX(i) - marginX) / GameConstants.CELL_SIZE + 1.0f <= columns - 1
                    && blockRow.isAligned()
                    && blockRow.getBlockY(i) + GameConstants.CELL_SIZE > board.getColumnTop((int) ((blockRow.getBlockX(i) - marginX) / GameConstants.CELL_SIZE) + 1)) {
                blocked = true;
            } else if (blockRow.getBlockX(i) >= screenWidth - (marginX + GameConstants.CELL_SIZE)) {
                blocked = true;
            }
        }
        if (blockRow.anySettled()) {
            blocked = true;
        }
        return blocked;
    }

    public final void paintScene(Graphics g) {
        paintBackdrop(g);
        g.setColor(255, 255, 255);
        g.setStrokeStyle(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Four one-pixel white lines frame the board, the last row and column inset by one pixel
        // so the frame stays inside the cell area.
        g.drawLine(board.originX, board.originY, board.originX, board.originY + GameConstants.BOARD_ROWS * GameConstants.CELL_SIZE - 1);
        g.drawLine(board.originX, board.originY, board.originX + GameConstants.BOARD_COLUMNS * GameConstants.CELL_SIZE - 1, board.originY);
        g.drawLine(board.originX, board.originY + GameConstants.BOARD_ROWS * GameConstants.CELL_SIZE - 1,
                board.originX + GameConstants.BOARD_COLUMNS * GameConstants.CELL_SIZE - 1, board.originY + GameConstants.BOARD_ROWS * GameConstants.CELL_SIZE - 1);
        g.drawLine(board.originX + GameConstants.BOARD_COLUMNS * GameConstants.CELL_SIZE - 1, board.originY,
                board.originX + GameConstants.BOARD_COLUMNS * GameConstants.CELL_SIZE - 1, board.originY + GameConstants.BOARD_ROWS * GameConstants.CELL_SIZE - 1);
        // The row is painted in two passes, before and after the board. nextFrame advances its
        // animation once per frame.
        if (state == 1 || state == 17 || state == 18) {
            blockRow.nextFrame();
            blockRow.paint(false, g);
        }
        board.paint(g);
        if (state == 1 || state == 17 || state == 18) {
            blockRow.paint(true, g);
        }
        if (messageBox.messageState != 4) {
            messageBox.render(g);
        }
        // needsPaint calls for a full header and bar repaint. Otherwise only the dynamic parts are
        // drawn, and indicatorDirty is set for the header.
        if (needsPaint) {
            header.paint(g);
            levelBar.paint(g);
        } else {
            header.indicatorDirty = true;
            if (screenWidth > screenHeight) {
                header.paintFrame(1, g);
            }
            header.paintFrame(2, g);
            header.paintIndicator(g);
            header.paintArrows(g);
            levelBar.paintCaps(g);
            levelBar.paintFill(g);
            levelBar.paintIcon(g);
        }
        // Clearing here means a full repaint happens only on the frame after refreshView.
        needsPaint = false;
    }

    private void paintBackdrop(Graphics g) {
        // Redraws the side margins beside the board over the panel height, but only when the board
        // is narrower than the screen.
        if (marginX > 0) {
            backdrop.drawRegion(0, boardTop, marginX, panelHeight, g);
            backdrop.drawRegion(screenWidth - marginX, boardTop, marginX, panelHeight, g);
        }
        // Fills the strip between the margins above the bar, height - barInset high.
        if (barHeight > 0) {
            backdrop.drawRegion(marginX, screenHeight - levelBar.height,
                    screenWidth - marginX * 2, levelBar.height - levelBar.barInset, g);
        }

        // backdrop above each column's stack
        for (int i = 0; i < columns; i++) {
            // Only columns whose stack top lies below boardTop need backdrop above them. A blasted
            // column is redrawn down to the board's bottomY so cleared cells get erased.
            if (board.topOf(i) - boardTop > 0) {
                if (board.columnBlasted[i]) {
                    backdrop.drawRegion(board.columnToX(i), boardTop, GameConstants.CELL_SIZE,
                            board.bottomY - boardTop, g);
                } else {
                    backdrop.drawRegion(board.columnToX(i), boardTop, GameConstants.CELL_SIZE,
                            board.topOf(i) - boardTop, g);
                }
            }
        }
        // The overlay is drawn last, over every patch above.
        backdrop.drawOverlay(g);
    }

}
