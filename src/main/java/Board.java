import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The Board holds all on-screen blocks and the logic that moves them around
// The board is a grid of cells that are filled from the bottom up, one column at a time.
/////////////////////////////////////////////////////////////////////////////
public final class Board extends BoardBase
{

// the game application
public BlastBlox app;
public Image blkImg;
public Image bonusBlkImg;
public Image explosionImg;
public Image blastImg;

// properties of this board
// top-left corner of the grid on the screen
public int originX;
public int originY;
public int columns;
public int rows;
// y coordinate just below the last row
public int bottomY;
// size in pixels of a single square of this board
public int cellSize;
// the actual block data
public BlockState[][] blocks;
// ref for checking top of columns; top is bottom of pile
public int[] columnTops;
//used to store the drop spc of each block until it starts falling
public float[][] blockDelays;
// flag for finding blasts
public boolean [] columnBlasted;
// for finding matches
public boolean[][] visited;
// short-lived explosion animations
public Vector effects;
// current effect being animated
public BlockState currBlock;


// array containing counters for animating combos
public float[] comboPoints;
// counts the golden coins in each column
public int[] goldenCoins;
// counter for wobbling blocks
public int turn;


//collecting blox of same type
public Stack matchStack;
// blocks still to be expanded while looking for connected blox
public Stack floodStack;
// keep track of all blox playing part in the combination
public Stack combStack;

// set when resolveMatches cleared a group
public boolean changed;
// how much more there is to do to get the block in its right place
public float blockRemain;
// drop distance of the column checked last
public float moveDelta;
// step size of the current fall
public float speed;
// the normal fall speed
public float speedSoft;
// the fast fall speed
public float speedFast;

// animation frame for special blocks, cycles from 0 to 5
public int frame;
// lowest start frame of the blocks being cleared; counts up to 6
public int restTime;
// counts up to 6 while blocks are being cleared
public int maxRestTime;
// minimum group size for regular blocks to be cleared
public int combWith;


// counter since the last sound effect
public int lastSoundTime = 0;

public boolean sfxOfBomb;
public boolean sfxOfStone;
public boolean sfxOfDiamond;



public boolean movingFast;
//the player's score
public int score;
// the number of golden coins collected
public int gemsCollected;
// score multiplier for the current combo
public int multiplier;



public Board(Image blkImg,
 Image bonusBlkImg,
 Image explosionImg,
 Image blastImg,
 int originX,
 int originY,
 int columns,
 int rows,
 int cellSize,
 BlastBlox app )
{
// initial Properties of the board
this.blkImg = blkImg;
this.bonusBlkImg = bonusBlkImg;
this.explosionImg = explosionImg;
this.blastImg = blastImg;

this.originX = originX;
this.originY = originY;

this.columns = columns;
this.rows = rows;
this.cellSize = cellSize;
this.bottomY = ( originY + rows * cellSize );
this.app = app;
this.combWith = 2;

// block related properties
this.blocks = new BlockState[ columns ][ rows ];
//internal properties, just to get things working
this.columnTops = new int[ columns ];
this.blockDelays = new float[ columns ][ rows ];
this.columnBlasted = new boolean[ columns ];
this.visited = new boolean[ columns ][ rows ];

// tmp animations
this.effects = new Vector( columns * rows );
//miscellaneous properties
this.comboPoints = new float[ columns ];
this.goldenCoins = new int[ columns ];

//block stacks
this.matchStack = new Stack();
this.floodStack = new Stack();
this.combStack = new Stack();

//create as much new blocks s the number of columns and rows.
// ( Columns * Rows )
// as "empty" blocks are used as markers to spot un-filled places they can be re-used for
// placing new blox on the board
for ( int col = 0; col < columns; ++col )
  for ( int row = 0; row < rows; ++row )
    this.blocks[col][row] = new BlockState( 0.0F, 0.0F, 0, 6 );

// clear out the maze
reset();
}

////////////////////////////////////////////////////////////////////////////////////
// loadCells( int[] cells )
// fills the bottom rows of the board with the values in the cells array
////////////////////////////////////////////////////////////////////////////////////
public final void loadCells( int[] cells )
{
// clean out data from previous maze
reset();
// Assumes cells.length / columns is at most rows; a longer array gives a negative startRow and an
// out-of-range row index.
int startRow = ( this.rows - ( cells.length / this.columns ) );
for (int row = startRow; row < this.rows; ++row)
  for ( int col = 0; col < this.columns; ++col) {
    // Cells are read row-major: index = (row - startRow) * columns + col. With 6 columns and 18
    // cells, startRow = rows - 3, so the data fills the bottom three rows and any leftover cells
    // past a whole row are ignored.
    this.blocks[ col ][ row ].type = cells[ ( ( row - startRow ) * this.columns + col ) ];
    // Rows are scanned top-down, so the first filled cell found in a column becomes its top; later
    // rows never overwrite it because columnTops no longer equals bottomY.
    if ( ( this.blocks[col][row].type > 0 ) && ( this.columnTops[col] == this.bottomY ) )
      this.columnTops[ col ] = (int)this.blocks[col][row].posY;
    // a loaded coin counts toward its column's combo, as one that lands or is made does
    if ( this.blocks[col][row].type == 10 )
      this.goldenCoins[ col ] += 1;
  }
}


// writes the board into cells, row by row
public final void saveCells( int[] cells ) {
// Settling first snaps every falling block to its grid cell, so the saved layout matches the grid
// and not the mid-animation positions. Blocks being cleared don't move, and settling would end
// their clearing frames, so it waits until they are done.
if ( this.restTime >= 6 ) settle();

for (int row = 0; row < this.rows; ++row)
  for (int col = 0; col < this.columns; ++col)
    if ( this.blocks[col][row].frame < 6 )
    {
      // a block still being cleared is stored as what it turns into
      cells[(row * this.columns + col)] = BlockState.nextType[this.blocks[col][row].type];
      // also keep adding to the score, each time a block is removed
      this.score += this.multiplier;
    }
    else cells[(row * this.columns + col)] = this.blocks[col][row].type;
}

/////////////////////////////////////////////////////////////////////////////
private void reset()
{

this.speed = this.speedSoft;
this.movingFast = false;
this.sfxOfBomb = false;
this.sfxOfStone = false;
this.sfxOfDiamond = false;
this.score = 0;
this.gemsCollected =0;
this.multiplier =0;
this.frame = 0;

// all the required counters
this.restTime = 6;
this.maxRestTime = 6;

// reset the pending movement
this.blockRemain = 0.0F;
this.moveDelta = 0.0F;

// go through entire board and  :
// 1 ) mark every column as empty
// 2 ) reset every block to an empty cell at its grid position
for (int col = 0; col < this.columns; ++col) {
  this.columnTops[ col ] = this.bottomY;
  this.columnBlasted[ col ] = false;
  this.comboPoints[ col ] = 0.0F;
  this.goldenCoins[ col ] = 0;
  for (int row = 0; row < this.rows; ++row) {
    this.blocks[ col ][ row ].posX = columnToX( col );
    this.blocks[ col ][ row ].posY = rowToY( row );
    this.blocks[ col ][ row ].type = 0;
    this.blocks[ col ][ row ].frame = 6;
    this.blocks[ col ][ row ].startFrame = 6;
    this.visited[ col ][ row ] = false;
    this.blockDelays[ col ][ row ] = 0.0F;
  }
}

// clean all the stacks
while ( !this.matchStack.empty() ) this.matchStack.pop();
while ( !this.combStack.empty() )  this.combStack.pop();
while ( !this.floodStack.empty() ) this.floodStack.pop();

// restart the wobble counter
this.turn = 1;
}
//////////////////////////////////////////////////////////////////////
/////////////////////////// SPEED handling ////////////////////////////////
//////////////////////////////////////////////////////////////////////

// sets the normal and the fast fall speed
public final void setSpeeds( float speedSoft, float  speedFast )
{
this.speedSoft = speedSoft;
this.speedFast = speedFast;
}

////////////////////////////////////////////////////////////////////////
public final void startFastFall() {
// With nothing left to drop there is no remainder to realign, so the speed and mode stay as they
// are.
if ( this.blockRemain == 0.0F )
  return;

// start from what is left of the current drop
// setup the fast fall
this.speed = (this.blockRemain % this.cellSize);
if ( this.speed > this.speedFast )
  this.speed %= this.speedFast;
// A zero remainder means the drop is already aligned, so a full fast step is taken.
if ( this.speed == 0.0F )
  this.speed = this.speedFast;

// switching time
this.movingFast = true;
}


////////////////////////////////////////////////////////////////////////
public final void startNormalFall() {
// start from what is left of the current drop
this.speed = (this.blockRemain % this.cellSize);
if ( this.speed > this.speedSoft ) this.speed %= this.speedSoft;
if ( this.speed == 0.0F ) this.speed =  this.speedSoft;
this.movingFast = false;
}


////////////////////////////////////////////////////////////////////////
/////////////////// coordinate conversion ////////////////////////////////
////////////////////////////////////////////////////////////////////////

/* converting between Y cordinates and rowIndex */
private int rowOf(float y) {
// Integer division truncates toward zero, so a y above originY by less than a cell still maps to
// row 0 and not -1.
return ((int)y - this.originY) / this.cellSize;
}


/* converting between X cordinates and columnIndex */
public final int columnOf( float x) {
return ((int) x - this.originX) / this.cellSize;
}


/* converting between columnIndex and X cordinates */
public final int columnToX( int col) {
return col * this.cellSize + this.originX;
}


/* converting between rowIndex and Y cordinates */
private int rowToY( int row) {
return row * this.cellSize + this.originY;
}


/* y coordinate of the top block of a column */
public final int getColumnTop( int col) {
return this.columnTops[col];
}

////////////////////////////////////////////////////////////////////////
/////////////// block handling below /////////////////////////////////
////////////////////////////////////////////////////////////////////////
public final void addBlock( BlockState newBlock) {
int col = columnOf( newBlock.posX );
// The new block goes into the cell just above the current top. A full column (top at originY)
// gives row -1 and an out-of-range index, so callers must not add to a full column.
int row = rowOf( ( float ) ( this.columnTops[ col ] - this.cellSize ) );
this.blocks[ col ][ row ].type = newBlock.type;
this.columnTops[ col ] -= this.cellSize;
// Type 10 is counted per column in goldenCoins, which drives the combo and raise logic.
if ( this.blocks[ col ][ row ].type == 10 )
  this.goldenCoins[ col ] += 1;
}


////////////////////////////////////////////////////////////////////////
//////////////////////// block settling ///////////////////////////////////
////////////////////////////////////////////////////////////////////////
public final boolean resolveMatches() {
changed = false;

collectSeeds(); //seed for the combinations
clearVisited();
if ( popGroups() )
  changed = true;
clearVisited();
hasBlastNearby(); //like a check for blast and neighbour type
floodBlasts();
clearVisited();
clearFlags();

return changed;
}


/* this seed for finding combinations ( the special blocks bomb, stone, et )*/

private void collectSeeds()
{
int col;
// scan each column from its top block down
for ( col = 0; col < this.columns; ++col) {
  int topRow = rowOf( (float)this.columnTops[col] );
  for (int row = topRow; row < this.rows; ++row)
    // find bomb, stone or gold, and spot if there are neighbouring blox
    // for each group ( bomb, stone, gold, etc ),
    // push the neighbours it affects onto the matchStack
    if ((this.blocks[col][row].type == 8) || (this.blocks[col][row].type == 9) || (this.blocks[col][row].type == 10)) {
      for (int i = col - 1; i < col + 2; ++i)
        for (int l = row - 1; l < row + 2; ++l)
          if ((i > -1) && (i < this.columns) && (l > -1) && (l < this.rows) && (!this.visited[i][l]) && ((i == col) || (l == row)))
            if ((this.blocks[col][row].type == 8) && (this.blocks[i][l].type > 0) && (this.blocks[i][l].type <= 5) ) {
              this.matchStack.push(this.blocks[i][l]);
              this.visited[i][l] = true;
            }
          else if ((this.blocks[col][row].type == 9) && (this.blocks[i][l].type == 7)) {
            this.matchStack.push(this.blocks[i][l]);
            this.visited[i][l] = true;
          }
          else if ((this.blocks[col][row].type == 10) && (this.blocks[i][l].type == 9)) {
            this.matchStack.push(this.blocks[i][l]);
            this.visited[i][l] = true;
          }
    }
}
}


//////////////////////////////////////////////////////////////////////////
//////////////////    stack for each Group  /////////////////////////////////
//////////////////////////////////////////////////////////////////////////
private boolean popGroups() {
boolean cleared = false;

// pop out the top seed from the top of the seed stack and pop out blocks of same type
while ( !this.matchStack.empty() )
{
  int count = 0;
  BlockState seed = ( BlockState ) this.matchStack.pop();
  int startColumn = columnOf( seed.posX );
  int startRow = rowOf( seed.posY );
  int seedType = seed.type;
  // The seed itself is not put on combStack; it joins the group only if a flood from a neighbour
  // reaches back to it, since visited was cleared.
  this.floodStack.push( seed );
  // look for blox of the same type starting from the seed
  do
  {
    BlockState oldSeed = ( BlockState ) this.floodStack.pop();

    int col = columnOf( oldSeed.posX );
    int row = rowOf( oldSeed.posY );
    // now check the direct neighbours for blox of same type
    for ( int k = col - 1; k < col + 2; ++k) {
      for (int l = row - 1; l < row + 2; ++l) {
        // Skips diagonals, out-of-board cells, cells already in some group this pass, and other
        // types, leaving a 4-connected flood of seedType.
        if ( ( ( k != col ) && ( l != row ) )
          || ( k <= -1 )
          || ( k >= this.columns )
          || ( l <= -1 )
          || ( l >= this.rows )
          || ( this.visited[k][l] )
          || ( this.blocks[k][l].type != seedType ) )
          continue;
        // startFrame is set to a negative frame, so the clearing animation spreads
        // outward from the seed; clearFlags restores it to 6 afterwards.
        this.blocks[k][l].startFrame = distancePenalty( startColumn, startRow, k, l );
        this.combStack.push(this.blocks[k][l]);
        this.visited[k][l] = true;
        count += 1;
        this.floodStack.push(this.blocks[k][l]);
      }
    }


  } while ( !this.floodStack.empty() );


  // if there were any blocks in the group
  if (!this.combStack.empty()) {
    // and if the group size is large enough
    if ( isClearable( seedType, count ) ) {
      // then mark for removal
      cleared = true;
      applyGroups();
    } else
      // or clean out the group stack
      while (!this.combStack.empty()) this.combStack.pop();
  }
}
return cleared;
}


//////////////////////////////////////////////////////////////////////////
//////////////// checking if the block is blast ///////////////////////////
//////////////////////////////////////////////////////////////////////////
private boolean hasBlastNearby() {
boolean found = false;
// check around the stack of blox for blast blox
for (int col = 0; col < this.columns; ++col) {
  // Rows above the column top are empty, so the scan starts at the top block.
  int row = rowOf((float)this.columnTops[col]);
  for ( ; row < this.rows; ++row) {
    if ((this.blocks[col][row].type == 8) ) {
      // if one is found, then see around to see that there's neighbours with regular types
      neighbours:
      for (int k = col - 1; k < col + 2; ++k) {
        for (int l = row - 1; l < row + 2; ++l)
          if ( ( ( ( k == col ) || ( l == row ) ) )
            && ( k > -1 )
            && ( k < this.columns )
            && ( l > -1 )
            && ( l < this.rows ) ) {

            // if the condition was fulfilled : group with un-frozen ( regular ) tiles )
            // then add it to the stack to explode and boom!
            if ( ( this.blocks[ k ][ l ].type > 0 )
              && ( this.blocks[ k ][ l ].type <= 5 )
              && ( this.blocks[ k ][ l ].frame < 6 ) ) {
              this.matchStack.push( this.blocks[ col ][ row ] );
              found = true;
              // One qualifying neighbour is enough; breaking out keeps the bomb from being pushed
              // more than once.
              break neighbours;
            }

          }
      }
    }
  }
}
return found;
}


//////////////////////////////////////////////////////////////////////////
///////////////////// check for Blast blox //////////////////////////////////
//////////////////////////////////////////////////////////////////////////
private boolean floodBlasts() {
boolean nextTurn = false;
BlockState top;
while (!this.matchStack.empty()) {
  top = (BlockState) this.matchStack.pop();
  // The return value is reset for each seed and never set to true, so this method always returns
  // false.
  nextTurn = false;
  int startCol = columnOf( top.posX );
  int startRow = rowOf( top.posY );
  this.floodStack.push( top );
  do {
    top = (BlockState) this.floodStack.pop();
      int col = columnOf( top.posX );
      int row = rowOf( top.posY );
      // collect the connected blast blox
      for ( int k = col - 1; k < col + 2; ++k) {
        for (int l = row - 1; l < row + 2; ++l)
          if ( ( ( ( k == col ) || ( l == row ) ) )
            && ( k > -1 )
            && ( k < this.columns )
            && ( l > -1 )
            && ( l < this.rows )
            && ( !this.visited[ k ][ l ] )
            && ( this.blocks[ k ][ l ].type == 8 ) ) {
            // Connected type 8 blocks are delayed by their distance from the starting bomb, giving
            // a chain reaction.
            this.blocks[ k ][ l ].startFrame = distancePenalty( startCol, startRow, k, l );
            this.combStack.push( this.blocks[ k ][ l ] );
            this.visited[ k ][ l ] = true;
            this.floodStack.push( this.blocks[ k ][ l ] );
          }
      }
    }
  while ( !this.floodStack.empty() );
// A count of 0 is passed because isClearable always accepts type 8, so any non-empty chain is
// applied.
if ( ( this.combStack.empty() ) || ( !isClearable( 8, 0 ) ) ) continue;
applyGroups();
}
return nextTurn;
}

/*
the doubled Manhattan distance between two cells, as a negative number;
used as start frame so blocks further from the seed start later
 */
private static int distancePenalty( int fromCol, int fromRow, int toCol, int toRow ) {
  int distanceSum = 0;
  // column according to source of target
  if ( fromCol < toCol ) distanceSum = 0 - (toCol - fromCol);
  else if ( fromCol > toCol ) distanceSum = 0 - (fromCol - toCol);
  // row according to source and target
  if ( fromRow < toRow ) distanceSum -= (toRow - fromRow);
  else if ( fromRow > toRow ) distanceSum -= (fromRow - toRow);
  // Example: from (2,3) to (4,2) gives -(2+1) * 2 = -6, so that block starts six ticks later than
  // a frame-0 block.
  return ( distanceSum * 2 );
  }

/*
check if the group is large enough: regular blocks need combWith blocks,
diamonds need one, stones and bombs are always cleared
 */
private boolean isClearable( int type, int count ) {
if ( ( type > 0 )
  && ( type <= 5 )
  && (count >= this.combWith) )
  return true;
else if ( ( type == 7 )
        && ( count >= 1 ) ) return true;
else if ( ( type == 9 )
          || ( type == 8 )) return true;
else return false;
}


// mark each cell of the group for clearing.
// each blocks frame is set to its startFrame; which ensures that they're
// removed the next time the counters are run
private void applyGroups() {
while (!this.combStack.empty()) {
  BlockState bs = (BlockState) this.combStack.pop();
  int col = columnOf( bs.posX );
  int row = rowOf( bs.posY );
  // The frame takes the negative start delay, and advanceTimers counts it up toward the type's
  // last frame.
  this.blocks[col][row].frame = bs.startFrame;
  if ( this.blocks[col][row].type == 8 ) this.columnBlasted[col] = true;
  markSpecial(col, row);
  // This compares the live frame (already set to startFrame) and stores the lowest start frame, so
  // restTime becomes negative enough to cover the longest delay.
  if( bs.frame < this.restTime ) this.restTime = bs.startFrame;
}
}


/* remember special blocks so appropriate sound fx can be played */
private void markSpecial( int col, int row ) {
  if ( this.blocks[col][row].type == 8 ) this.sfxOfBomb = true;
  else if ( this.blocks[col][row].type == 9 ) this.sfxOfStone = true;
  else if ( this.blocks[col][row].type == 7 ) this.sfxOfDiamond = true;
}



////////////////////////////////////////////////////////////////////////
/////////////////////////// sound handling ////////////////////////////////
////////////////////////////////////////////////////////////////////////
public final void playSounds() {
// Sounds play at most once per SOUND_INTERVAL; a bomb takes priority over a diamond, and a diamond
// over a stone. The flags are cleared even when no sound plays, so suppressed sounds are dropped
// and not queued. lastSoundTime is not advanced here.
if ( this.lastSoundTime > GameConstants.SOUND_INTERVAL ) {
  if ( this.sfxOfBomb ) {
    this.app.playfx( 1 );
  } else if ( this.sfxOfDiamond ) {
    this.app.playfx( 3 );
  } else if ( this.sfxOfStone ) {
    this.app.playfx( 2 );
  }
  this.lastSoundTime = 0;
}
this.sfxOfBomb = false;
this.sfxOfStone = false;
this.sfxOfDiamond = false;
}

////////////////////////////////////////////////////////////////////////
private void clearVisited() {
for (int col = 0; col < this.columns; ++col)
  for (int row = 0; row < this.rows; ++row)
    this.visited[col][row] = false;
}


///////////////////////////////////////////////////////////////////////
/* done with the stack and hence tag */
private void clearFlags() {
for ( int col = 0; col < this.columns; ++col)
  for ( int row = 0; row < this.rows; ++row)
    this.blocks[col][row].startFrame = 6;
}


///////////////////////////////////////////////////////////////////////
////////////////// Combo for golden coins ////////////////////
///////////////////////////////////////////////////////////////////////

// inc combo for each column containing golden coins
public final void accumulateCombo() {
  for ( int col = 0; col < this.columns; ++col)
    if ( this.goldenCoins[col] > 0 )
      this.comboPoints[col] += (float)(this.rows / (this.rows - this.goldenCoins[col]));
}


// check the columns with a full combo and raise their blocks
public final boolean raiseRows() {
boolean isRaising = false;

for ( int col = 0; col < this.columns; ++col) {
  // A threshold of 10 starts a raise; a column that reached it with no coins left just has its
  // combo reset.
  if ( this.comboPoints[col] >= 10.0F )
    if ( this.goldenCoins[col] > 0 ) {
      // Every occupied cell is given a one-cell delay, and shiftPending later moves them down by
      // that amount.
      for ( int row = this.rows - 1; row > rowOf( (float)this.columnTops[col] ) - 1; --row )
        this.blockDelays[col][row] = this.cellSize;

      this.blockRemain = this.cellSize;
      isRaising = true;
    } else {
      this.comboPoints[col] = 0.0F;
    }
  }
return isRaising;
}

// for wobbling the blox
public final boolean wobbleColumns() {
  int wobbleTurns = 20;
  this.turn += 1;
  boolean doneRaising = false;
for ( int col = 0; col < this.columns; ++col) {
  // Over a three-turn cycle each block goes +1, back to the column x, then -1, giving a visible
  // shake; after 20 turns the combo resets and the counter restarts at 1.
  if ( this.comboPoints[col] >= 10.0F ) {
    for ( int row = this.rows - 1; row > rowOf( (float)this.columnTops[col] ) - 1; --row)
      if (this.turn % 3 == 0) this.blocks[col][row].posX += 1.0F;
      else if (this.turn % 2 == 0) this.blocks[col][row].posX = columnToX(col);
      else this.blocks[col][row].posX -= 1.0F;

    if ( this.turn == wobbleTurns) this.comboPoints[col] = 0.0F;
  }
}

if ( (this.turn == wobbleTurns) ) {
  this.turn = 1;
  doneRaising = true;
}
return doneRaising;
}


public final boolean shiftPending() {
// move the blocks by their pending delays at the fast speed
if ( this.blockRemain <= 0.0F ) return false;

for (int col = 0; col < this.columns; ++col) {
  int i = rowOf((float)this.columnTops[col]);
  while (i < this.rows)
  {
    // Empty cells (type 0) still count down their delay but are not moved.
    if (this.blockDelays[col][i] > 0.0F) {
      this.blockDelays[col][i] -= this.speedFast;
      if (this.blocks[col][i].type != 0)
        this.blocks[col][i].posY += this.speedFast;
    }
    ++i;
  }
}
// Each call moves exactly speedFast, so a blockRemain that is not a multiple of it overshoots
// below zero on the last step.
this.blockRemain -= this.speedFast;
return true;
}

////////////////////////////////////////////////////////////////////////
/////////////////////////// Animation effects ////////////////////////////////
////////////////////////////////////////////////////////////////////////
public final boolean prepareFall() {
for (int col = 0; col < this.columns; ++col) {
  int i = this.rows - 1;
  while (i > rowOf( (float)this.columnTops[col]) - 1)
  {
    if (this.blocks[col][i].type == 0)
      this.blockDelays[col][i] = (i == this.rows - 1 ? this.cellSize : this.blockDelays[col][(i + 1)] + this.cellSize);
    else
      this.blockDelays[col][i] = (i == this.rows - 1 ? 0.0F : this.blockDelays[col][(i + 1)]);
    // After the cell above has taken its value from an empty cell, that empty cell is reduced by a
    // cell; it keeps the gap count of the cells below it, and advanceTimers never moves type 0
    // cells.
    if ((i < this.rows - 1) && (this.blocks[col][(i + 1)].type == 0))
      this.blockDelays[col][(i + 1)] -= (float) this.cellSize;
    --i;
  }

  // Empty cells at the top of the column are dropped from the column, so columnTops points at the
  // first real block.
  skipEmpty(col);

  this.moveDelta = (this.columnTops[col] < this.bottomY ? this.blockDelays[col][rowOf( (float)this.columnTops[col])] : 0.0F);

  // blockRemain ends as the largest top-block drop among all columns, which is how long the fall
  // animation must run.
  if (this.blockRemain < this.moveDelta)
    this.blockRemain = this.blockDelays[col][rowOf( (float)this.columnTops[col])];
}
if (this.blockRemain > 0.0F) return true;
return false;
}


private int skipEmpty( int col ) {
int moveamt = 0;
int i = rowOf( (float)this.columnTops[col] );
while ((i < this.rows) && (this.blocks[col][i].type == 0))
{
  this.blockDelays[col][i] = 0.0F;

  // how much the column has dropped
  this.columnTops[col] += this.cellSize;
  moveamt += this.cellSize;

  ++i;
}
  return moveamt;
}

////////////////////////////////////////////////////////////////////////
public final boolean prepareGoldFall()
{
  int j = 0;
for ( int col = 0; col < this.columns; ++col )
{
  for ( int row = this.rows - 1; row > rowOf( ( float ) this.columnTops[col] ) - 1; --row )
    if ((this.blocks[col][row].type == 10) && (j == 0))
      this.blockDelays[col][row] = (row == this.rows - 1 ? this.cellSize : this.blockDelays[col][(row + 1)] + this.cellSize);
    else
    {
      j = 1;
      this.blockDelays[col][row] = (row == this.rows - 1 ? 0.0F : this.blockDelays[col][(row + 1)]);
    }
  this.moveDelta = (this.columnTops[col] < this.bottomY ? this.blockDelays[col][rowOf( ( float ) this.columnTops[col] )] : 0.0F);
  if (this.blockRemain < this.moveDelta)
    this.blockRemain = this.blockDelays[col][rowOf( ( float ) this.columnTops[col] )];
  j = 0;
}
return this.blockRemain > 0.0F;
}

////////////////////////////////////////////////////////////////////////
public final boolean advanceShift()
{
if (this.blockRemain > 0.0F)
{
  // The speed is captured before it is reset at the end of the call, so a realigning remainder
  // step from startFastFall or startNormalFall is used for exactly one frame.
  float delta = this.speed;
  for (int col = 0; col < this.columns; ++col) {
    int curRow = rowOf( (float)this.columnTops[col] );

    for (int row = curRow; row < this.rows; ++row) {
      if (this.blockDelays[col][row] > 0.0F) {
        if (this.blockDelays[col][row] >= delta) {
          this.blocks[col][row].posY += delta;
          this.blockDelays[col][row] -= delta;
        } else {
          // The last partial step moves the block exactly onto its target, so it never passes the
          // remaining delay.
          this.blocks[col][row].posY += this.blockDelays[col][row];
          this.blockDelays[col][row] = 0.0F;
        }
        // A coin counts as collected each frame its posY is at or below bottomY while it still has
        // delay left, which happens on the frame it crosses.
        if ((this.blocks[col][row].posY >= this.bottomY) && (this.blocks[col][row].type == 10)) {

          this.gemsCollected += 1;
          this.goldenCoins[col] -= 1;
          this.comboPoints[col] = 0.0F;

          this.score += 2;
          if (this.multiplier > 1)
            this.score += (2 * this.multiplier - 2);
        }
      }
      else if (this.blockDelays[col][row] < 0.0F) {
        this.blockDelays[col][row] = 0.0F;
        // Negative leftover delays are dropped and the block is snapped to its row's y.
        this.blocks[col][row].posY = rowToY(rowOf(this.blocks[col][row].posY));
      }
    }
  }


  this.speed = (this.movingFast ? this.speedFast : this.speedSoft);
  // the remaining distance shrinks by the step used in this frame
  this.blockRemain -= delta;
  return true;
}
return false;
}

/////////////////////////////////////////////////////////////////////////////
public final void settle()
{
this.blockRemain = 0.0F;

for (int col = 0; col < this.columns; ++col) {
  // This must come before the rows are rewritten, since topOf reads the current posY of the old top
  // block.
  this.columnTops[col] = topOf(col);
  this.columnBlasted[col] = false;
  // Going from the bottom row upward means a block moving down lands in a cell that has already
  // been processed and is not overwritten later in this loop.
  for (int row = this.rows - 1; row > -1; --row) {
    this.blockDelays[col][row] = 0.0F;
    int newRow = rowOf(this.blocks[col][row].posY);
    // A block that fell past the last row is discarded, as happens to collected coins.
    if (newRow < this.rows)
      this.blocks[col][newRow].type = this.blocks[col][row].type;
    if (newRow != row)
      this.blocks[col][row].type = 0;
    this.blocks[col][row].posY = rowToY(row);
    this.blocks[col][row].frame = 6;
  }
}
}

////////////////////////////////////////////////////////////////////////
public final int topOf( int col )
{
if (this.columnTops[col] == this.bottomY)
  return this.bottomY;
// The top is taken from the block's live posY, which may be mid-fall.
return (int)this.blocks[col][rowOf(this.columnTops[col])].posY;
}

/////////////////////////////////////////////////////////////////////////////
public final boolean advanceTimers()
{
boolean removed = false;

if (this.restTime < 6) {
  removed = true;
  for (int col = 0; col < this.columns; ++col )
    if (rowOf((float)this.columnTops[col] ) < this.rows ) {
      int curRow = rowOf( ( float ) this.columnTops[ col ] );
      for ( int row = curRow; row < this.rows; ++row ) {
        if ( this.blocks[col][row].frame
          < BlockState.lastFrame[this.blocks[col][row].type] ) {
          this.blocks[col][row].frame += 1;
        } else if ( this.blocks[col][row].frame == BlockState.lastFrame[this.blocks[col][row].type] ) {
          // Regular blocks and bombs leave an explosion effect behind; a bomb's effect uses type 6
          // so it draws with the blast image and gets the longer effect run.
          if ( ( this.blocks[col][row].type < 6 )
            || ( this.blocks[col][row].type == 8 ) ) {
            BlockState newBS = new BlockState( this.blocks[col][row].posX, this.blocks[col][row].posY, 0, 0 );
            newBS.type = ( this.blocks[col][row].type == 8 ? 6 : this.blocks[col][row].type );
            this.effects.addElement( newBS );
          }
          // The cleared block turns into its next type, and a coin created this way is counted
          // toward its column's combo.
          this.blocks[col][row].type = BlockState.nextType[this.blocks[col][row].type];
          this.blocks[col][row].frame = 6;
          this.score += this.multiplier;
          if (this.blocks[col][row].type == 10)
            this.goldenCoins[col] += 1;
        }
      }
    }

    // restTime starts at the lowest negative start frame and reaches 6 only after the most delayed
    // block has had time to finish.
    if (this.maxRestTime < 6) this.maxRestTime += 1;
    if (this.restTime < 6) this.restTime += 1;

}
return removed;
}


/////////////////////// Paint Blox /////////////////////////////////
public final void paint(Graphics g) {
  for (int col = 0; col < this.columns; ++col) {
    if (rowOf((float)this.columnTops[col]) < this.rows) {
      int curRow = rowOf((float)this.columnTops[col]);
      for (int row = curRow; row < this.rows; ++row)
        if ((this.blocks[col][row].type != 0) && (this.blocks[col][row].posY < this.bottomY))
          paintCell(this.blocks[col][row], g);
    }
  }
  paintEffects(g);

  // recycle the animation cycle
  this.frame = (this.frame < 5 ? this.frame + 1 : 0);
}


// run through the active effects and display the image frame by increasing the image frame
private void paintEffects(Graphics g)
{
  if ( ! this.effects.isEmpty() ) {
    for ( int i = 0; i < this.effects.size(); i++ ) {
      this.currBlock = ( ( BlockState ) this.effects.elementAt( i ) );
      paintCell( this.currBlock, g );
      if ( ( this.currBlock.type < 6 ) && ( this.currBlock.frame < 2 ) )
        this.currBlock.frame += 1;
      else if ( ( this.currBlock.type == 6 ) && ( this.currBlock.frame < 4 ) ) {
        this.currBlock.frame += 1;
      }
      else {
        // Removing an element shifts the later ones down, so the effect right after it is skipped
        // this frame and drawn on the next.
        this.effects.removeElementAt( i );
      }
    }
  }
}


// clears out all running effect animations
public final void clearEffects() {
this.effects.removeAllElements();
}

/* round to the nearest int */
private static int roundToInt(float value) {
return (int)Math.floor(value + 0.5D);
}


private Image imageFor(BlockState bs, int frame) {
Image img;
// A regular block with a frame other than 6 is being cleared and is drawn from the explosion
// sheet.
if ( ( bs.type < 6 ) && ( frame != 6 ) ) {
  img = this.explosionImg;
} else if ( bs.type < 6 ) {
  img = this.blkImg;
} else if ( bs.type == 6 ) {
  img = this.blastImg;
} else {
  img = this.bonusBlkImg;
}
return img;
}



private void paintCell(BlockState block, Graphics g) {
// current animation
int fr = block.frame < 0 ? 6 : block.frame;

// Idle blocks of type 8 and above use the board-wide frame, so they all animate together.
if ( ( block.type > 7 ) && ( fr == 6 ) ) {
  fr = this.frame;
}

// compute the drawing position of the block on the board
int drawX = roundToInt( block.posX - BlockState.anchorXs[block.type][fr] );
int drawY = roundToInt( block.posY - BlockState.anchorYs[block.type][fr] );

// clip the cell image in order to facilitate animation
int clipx = clipX(drawX);
int clipy = clipY(drawY);
int clipw = clipWidth(drawX, BlockState.clipWidths[block.type][fr]);
int cliph = clipHeight(drawY, BlockState.clipHeights[block.type][fr]);
g.setClip( clipx, clipy, clipw, cliph );

// actually draw the block's cell inside the matrix
g.drawImage( imageFor(block, fr), drawX - BlockState.offsetXs[block.type][fr],
        drawY - BlockState.offsetYs[block.type][fr], Graphics.TOP | Graphics.LEFT );
}

}
