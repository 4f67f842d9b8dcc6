/*
 * Brick sprite whose type selects its strip in the shared brick image and sets its hit points and
 * score. setBrickType applies the type; score and extra type can be overridden afterwards through
 * the setters.
 */
package quavivia;

import javax.microedition.lcdui.Image;

public class QuaviviaBrick extends Sprite implements BrickTypes, PickupTypes {

	public int brickType;
	/**
	 * -1 means the brick carries no pickup.
	 */
	public byte extraType = -1;
	public int hitPoints = 1;
	public int score = 0;

	public QuaviviaBrick(Image addImg) {
		super(addImg);
	}

	public QuaviviaBrick(Image addImg, int firstX, int firstY, int frameWidth,
			int frameHeight, int xOff, int yOff) {
		super(addImg, firstX, firstY, frameWidth, frameHeight, xOff, yOff);
	}

	public void setBrickType(int BrickType) {
		brickType = BrickType;
		// Each type uses the strip at (type - 1) * height, so type 1 is the top strip and type 3
		// starts two brick heights down.
		setImageClippingY((BrickType - 1) * height);
		switch (brickType) {
		case QuaviviaMap.INDESTRUCTABLE:
			break;
		case QuaviviaMap.HIT_2x:
			hitPoints = 2;
			break;
		case QuaviviaMap.HIT_3x:
			hitPoints = 3;
			break;
		case QuaviviaMap.NO_POINTS:
			score = 0;
			break;
		default:
			// Plain types score five per type number, e.g. RED (5) scores 25; INDESTRUCTABLE and
			// the HIT types keep score 0 because score is only set here.
			score = BrickType * 5;
			break;
		}
	}

	public void setScore(int myScore) {
		score = myScore;
	}

	public int getScore() {
		return score;
	}

	public byte getExtraType() {
		return extraType;
	}

	public void setExtraType(byte myExtra) {
		extraType = myExtra;
	}
}
