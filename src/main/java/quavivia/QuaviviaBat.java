/*
 * Paddle sprite that maps where the ball strikes it to a horizontal direction, and carries
 * velocity bytes and a pickup type for other code.
 */
package quavivia;

import javax.microedition.lcdui.Image;

public class QuaviviaBat extends Sprite implements PickupTypes {
	public byte extraType = -1;
	public byte xVelocity = 0;
	public byte yVelocity = 0;

	public QuaviviaBat(Image addImg) {
		super(addImg);
	}

	public QuaviviaBat(Image addImg, int firstX, int firstY, int frameWidth,
			int frameHeight, int xOff, int yOff) {
		super(addImg, firstX, firstY, frameWidth, frameHeight, xOff, yOff);
	}

	/**
	 * Slices are counted from the right edge: index 0 returns 3 and leftward slices fall to -3.
	 * E.g. x 0, width 60, slice 10: a hit at 55 gives 5/10 = 0, so 3; a hit at 5 gives 55/10 = 5,
	 * so -1.
	 */
	public int getXDirectionForBallOnBatHit(int xPos) {
		int sliceCount = 6;
		int length = width / sliceCount;
		switch ((x + width - xPos) / length) {
		case 0:
			return 3;
		case 1:
			return 2;
		case 2:
			return 1;
		case 3:
			return 1;
		case 4:
			return -1;
		case 5:
			return -1;
		case 6:
			return -2;
		default:
			return -3;
		}
	}

	public byte getXVelocity() {
		return xVelocity;
	}

	public byte getYVelocity() {
		return yVelocity;
	}

	public void setXVelocity(byte xVelocity) {
		this.xVelocity = xVelocity;
	}

	public void setYVelocity(byte yVelocity) {
		this.yVelocity = yVelocity;
	}

}
