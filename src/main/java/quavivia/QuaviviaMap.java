/*
 * Holds one level's layout as a byte array of type codes and caches it as an off-screen image:
 * background plus bricks, drawn in full once and then patched one cell at a time. Each cell is
 * painted with one of thirteen shared QuaviviaBrick templates indexed by type code, and an array
 * index maps to a grid cell through BRICKS_PER_ROW. Collision and edit methods turn pixels into
 * array indices, update the array and bricksLeft, and redraw only the touched cell; paint then
 * copies the cached image to the screen at the current offset. BRICKS_PER_ROW, BRICK_SPACE,
 * maxBricks and the pixel sizes are static, so the map built last sets them for every instance.
 */
package quavivia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuaviviaMap {

	/**
	 * Type codes stored in the array; 0 marks an empty cell, and each code is also the index of
	 * its template in bricks.
	 */
	public static final byte ZOMBIE = 0;
	public static final byte BLUE = 1;
	public static final byte BROWN = 2;
	public static final byte CYAN = 3;
	public static final byte GREEN = 4;
	public static final byte RED = 5;
	public static final byte ORANGE = 6;
	public static final byte YELLOW = 7;
	public static final byte INDESTRUCTABLE = 8;
	public static final byte HIT_2x = 9;
	public static final byte HIT_3x = 10;
	public static final byte HIT_1x = 11;
	public static final byte NO_POINTS = 12;
	/**
	 * Total cell count, empty cells included.
	 */
	public int brickCount = 0;
	/**
	 * Counts cells that are neither ZOMBIE nor INDESTRUCTABLE at construction; later edits adjust
	 * it.
	 */
	public int bricksLeft = 0;
	public static int maxBricks = 0;
	public QuaviviaBrick[] bricks;
	/**
	 * Set to 0 by moveDown and moveUp.
	 */
	public int timeTilNextMove = -1;
	public boolean isReverse = false;
	private byte[] mapByteArray;
	private Image mapImage;
	private Graphics graphics;
	public static byte BRICKS_PER_ROW;
	private byte ROWS_PER_MAP;
	private byte BRICK_WIDTH;
	private byte BRICK_HEIGHT;
	private static final byte DIFFERENT_BRICKS = 13;
	private static int mapPixelWidth;
	private static int mapPixelHeight;
	private int x;
	private int y;
	private int xOffset;
	private int yOffset;
	private int initialYOffset;
	public int hasMovedBy;
	/**
	 * Background y offset used while the map is not reversed.
	 */
	private int bgTooHigh;
	private static byte BRICK_SPACE;
	private Image backgroundImage;
	private Image brickImages;
	private byte movementDirection = 0;

	public QuaviviaMap(byte[] MapArray, Image addBricks, Image addBG,
			byte BrickWidth, byte BrickHeight, byte BricksPerRow,
			byte BrickSpace, int xAlign, int yAlign, int bgAboveWindow) {
		BRICK_WIDTH = BrickWidth;
		BRICK_HEIGHT = BrickHeight;
		BRICK_SPACE = BrickSpace;
		BRICKS_PER_ROW = BricksPerRow;
		backgroundImage = addBG;
		setXOffset(xAlign);
		setYOffset(yAlign);
		initialYOffset = yAlign;
		hasMovedBy = 0;
		bgTooHigh = bgAboveWindow;

		brickImages = addBricks;

		brickCount = MapArray.length;
		bricksLeft = 0;
		mapByteArray = MapArray;
		for (int i = 0; i < brickCount; i++) {
			if ((mapByteArray[i] != ZOMBIE) && (mapByteArray[i] != INDESTRUCTABLE)) {
				bricksLeft++;
			}
		}
		maxBricks = bricksLeft;

		// One template per type code; every cell of that type is painted with the same sprite via
		// paintAt.
		bricks = new QuaviviaBrick[DIFFERENT_BRICKS];
		for (byte m = 0; m < DIFFERENT_BRICKS; m++) {
			QuaviviaBrick currentBrick;
			currentBrick = new QuaviviaBrick(brickImages, 0, 0, BRICK_WIDTH,
					BRICK_HEIGHT, xAlign, yAlign);
			bricks[m] = currentBrick;
			bricks[m].setBrickType(m);
		}
		isReverse = false;

		// //////////////////////////////////////
		// set sizes
		// //////////////////////////////////////
		mapPixelHeight = (BRICK_HEIGHT + BRICK_SPACE) * getRowsPerMap();
		mapPixelWidth = (BRICK_WIDTH + BRICK_SPACE) * (BRICKS_PER_ROW);

		// //////////////////////////////////////
		// Create Image
		// //////////////////////////////////////
		mapImage = Image.createImage(mapPixelWidth, mapPixelHeight);
		graphics = mapImage.getGraphics();
		drawMapImageFromCurrentByteArray();
	}

	public Image getMapImage() {
		return mapImage;
	}

	public void drawMapImageFromCurrentByteArray() {
		// Reset the clip first, because deleteBrickAtArrayPos leaves it narrowed to one cell and a
		// full redraw would otherwise paint only that cell.
		graphics.setClip(0, 0, mapPixelWidth, mapImage.getHeight());
		int BG_Y_OFFSET = calculateBGYOffset();

		graphics.drawImage(backgroundImage, 0, BG_Y_OFFSET, Graphics.LEFT
				| Graphics.TOP);
		for (int i = 0; i < mapByteArray.length; i++) {
			// Only positive codes are painted; empty cells keep the background drawn above.
			if (mapByteArray[i] > 0) {
				bricks[mapByteArray[i]].paintAt(getBrickXAtMapPos(i),
						getBrickYAtMapPos(i), graphics);
			}
		}

	}

	public void paint(Graphics g) {
		// The caller's clip is saved and restored so the map clip doesn't leak into later drawing.
		int xcl = g.getClipX();
		int ycl = g.getClipY();
		int wcl = g.getClipWidth();
		int hcl = g.getClipHeight();

		g.setClip(getXOffset(), getYOffset(), getMapPixelWidth(), mapImage
				.getHeight());
		g.drawImage(mapImage, getXOffset(), getYOffset(), Graphics.LEFT
				| Graphics.TOP);

		g.setClip(xcl, ycl, wcl, hcl);
	}

	/**
	 * Index i moves to length - 1 - i, so the last row becomes the first and each row is mirrored;
	 * toggling isReverse also changes the background offset for the redraw.
	 */
	public void reverseMap() {
		byte[] reversedMapArray = new byte[mapByteArray.length];
		isReverse = !isReverse;
		for (int i = 0; i < mapByteArray.length; i++) {
			reversedMapArray[mapByteArray.length - i - 1] = mapByteArray[i];
		}
		mapByteArray = reversedMapArray;

		{
			drawMapImageFromCurrentByteArray();
		}
	}

	/**
	 * Spacing is counted into each cell's width, so column 3 with 16-pixel bricks and spacing 2
	 * starts at 54.
	 */
	public int getBrickXAtMapPos(int arraypos) {
		return getNumInRow(arraypos) * (BRICK_WIDTH + BRICK_SPACE);
	}

	public int getBrickYAtMapPos(int MapPos) {
		int row = MapPos / BRICKS_PER_ROW;
		return row * (BRICK_HEIGHT + BRICK_SPACE);
	}

	/**
	 * Inverse of the two position methods; e.g. width 16 and spacing 2, x 37 gives column 37 / 18
	 * = 2. Division truncates toward zero, so small negative coordinates still land in column or
	 * row 0.
	 */
	public int getBrickInArrayAtPixelPos(int xpos, int ypos) {
		int xArrayPos = xpos / (BRICK_WIDTH + BRICK_SPACE);
		if (xArrayPos < 0 || xArrayPos >= BRICKS_PER_ROW) {
			return -1;
		}
		int yArrayPos = ypos / (BRICK_HEIGHT + BRICK_SPACE);
		// A row equal to the row count passes this test and is rejected by the index check below.
		if (yArrayPos < 0 || yArrayPos > mapByteArray.length / BRICKS_PER_ROW) {
			return -1;
		}
		int arrayPos = yArrayPos * BRICKS_PER_ROW + xArrayPos;
		if (arrayPos < 0 || arrayPos >= mapByteArray.length) {
			return -1;
		}
		return arrayPos;
	}

	/**
	 * -1 flags an out-of-range position, apart from ZOMBIE 0.
	 */
	public byte getByteValueAtArrayPos(int pos) {
		if (pos < 0 || pos >= mapByteArray.length) {
			return -1; // WrongPos
		}
		return mapByteArray[pos];
	}

	/**
	 * Fills only empty cells; the new brick is painted straight onto the cached image. addToMax
	 * decides whether bricksLeft grows.
	 */
	public boolean setBrickAtPixelPos(int xpos, int ypos, byte type,
			boolean addToMax) {
		int pos = getBrickInArrayAtPixelPos(xpos, ypos);
		if (pos < 0) {
			return false;
		}
		if (mapByteArray[pos] != ZOMBIE) {
			return false;
		}
		mapByteArray[pos] = type;
		if (addToMax) {
			bricksLeft++;
		}
		bricks[mapByteArray[pos]].paintAt(getBrickXAtMapPos(pos),
				getBrickYAtMapPos(pos), graphics);
		return true;
	}

	/**
	 * Overwrites whatever code the cell holds; types above 12 are rejected because no template
	 * exists for them.
	 */
	public boolean setBrickAtArrayPos(int pos, byte type, boolean addToMax) {
		if (pos < 0 || pos >= mapByteArray.length
				|| type > (bricks.length - 1)) {
			return false;
		}
		mapByteArray[pos] = type;
		if (addToMax) {
			bricksLeft++;
		}
		bricks[mapByteArray[pos]].paintAt(getBrickXAtMapPos(pos),
				getBrickYAtMapPos(pos), graphics);
		return true;
	}

	/**
	 * bricksLeft is decremented for any non-ZOMBIE code that gets cleared.
	 */
	public boolean deleteBrickAtArrayPos(int pos) {
		if (pos < 0 || pos >= mapByteArray.length) {
			return false;
		}
		if (mapByteArray[pos] == ZOMBIE) {
			return false;
		}
		mapByteArray[pos] = ZOMBIE;
		bricksLeft--;
		// only redraw the background behind the removed brick
		graphics.setClip(getBrickXAtMapPos(pos), getBrickYAtMapPos(pos),
				BRICK_WIDTH, BRICK_HEIGHT);
		// The whole background is drawn at its normal offset and clipped to the cell, so it lines
		// up with the full redraw; the clip stays narrowed afterwards.
		int BG_Y_OFFSET = calculateBGYOffset();
		graphics
				.drawImage(backgroundImage, 0, BG_Y_OFFSET, Graphics.LEFT
						| Graphics.TOP);
		return true;
	}

	/**
	 * Same as ArrayPos % BRICKS_PER_ROW for non-negative input; e.g. 8 per row, index 15: 16 % 8 =
	 * 0, becomes 8, returns 7.
	 */
	public int getNumInRow(int ArrayPos) {
		int numInRow = (ArrayPos + 1) % BRICKS_PER_ROW;
		if (numInRow == 0) {
			numInRow = BRICKS_PER_ROW;
		}
		return numInRow - 1;
	}

	/**
	 * Raw coordinates are bounds-checked against size plus offset, then shifted by the other
	 * sprite's offset and back by the map's offset into map pixels. An index is returned only for
	 * a non-empty cell.
	 */
	public int checkForPixelCollision(int xpos, int ypos, Sprite other) {
		// means no brick was hit
		if (xpos < 0 || xpos > (mapPixelWidth + xOffset) || ypos < 0
				|| ypos > (getMapPixelHeight() + yOffset)) {
			return -1;
		}

		int arraypos = -1;
		int dx = xpos;
		int dy = ypos;
		dx += other.getXOffset();
		dx -= getXOffset();
		dy += other.getYOffset();
		dy -= getYOffset();
		arraypos = getBrickInArrayAtPixelPos(dx, dy);
		if (arraypos < 0 || arraypos >= mapByteArray.length
				|| (arraypos >= 0 && mapByteArray[arraypos] == ZOMBIE)) {
			return -1;
		}
		return arraypos;
	}

	public int getBricksPerRow() {
		return BRICKS_PER_ROW;
	}

	public int getRowsPerMap() {
		return (mapByteArray.length / BRICKS_PER_ROW);
	}

	public int getXOffset() {
		return xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public int getBrickSpace() {
		return BRICK_SPACE;
	}

	/**
	 * Only the static spacing changes; sizes and the cached image are not recomputed.
	 */
	public void setBrickSpace(byte brickSpace) {
		BRICK_SPACE = brickSpace;
	}

	public int getYMovementDir() {
		return movementDirection;
	}

	public void setYMovementDir(byte yMovementDir) {
		movementDirection = yMovementDir;
	}

	/**
	 * Drops the templates and the array, so drawing or lookups must not run on this map
	 * afterwards.
	 */
	public void clearMap() {
		if (bricks != null) {
			for (int k = 0; k < bricks.length; k++) {
				bricks[k] = null;
			}
			bricks = null;
		}
		if (mapByteArray != null) {
			mapByteArray = null;
		}

	}

	public int getMapPixelWidth() {
		return mapPixelWidth;
	}

	public int getMapPixelHeight() {
		return mapPixelHeight;
	}

	public int getBrickWidth() {
		return BRICK_WIDTH;
	}

	public int getBrickHeight() {
		return BRICK_HEIGHT;
	}

	/**
	 * While reversed the background is shifted so its lower part shows: background 200, map 50,
	 * moved 10 gives -(200 - 70) = -130.
	 */
	public int calculateBGYOffset() {
		int BG_Y_OFFSET = bgTooHigh;
		if (isReverse) {
			BG_Y_OFFSET = -(backgroundImage.getHeight() - (mapPixelHeight + 2
					* hasMovedBy));
		}
		return BG_Y_OFFSET;
	}

	public int getBrickCount() {
		return brickCount;
	}

	/**
	 * Moves one brick height, without spacing; hasMovedBy is left for callers to update through
	 * setHasMovedDownBy.
	 */
	public void moveDown() {
		setYOffset(this.getYOffset() + BRICK_HEIGHT);
		timeTilNextMove = 0;
	}

	public void moveUp() {
		setYOffset(this.getYOffset() - BRICK_HEIGHT);
		timeTilNextMove = 0;
	}

	public int getHasMovedDownBy() {
		return hasMovedBy;
	}

	public void setHasMovedDownBy(int hasMovedBy) {
		this.hasMovedBy = hasMovedBy;
	}
}
