/*
 * Ball sprite whose bounces flip the inherited direction fields; on roughly 7% of bounces, a
 * random value below 70 in 0..1000, it records a unit nudge matching the new direction.
 */
package quavivia;

import javax.microedition.lcdui.Image;

public class QuaviviaBall extends Sprite {

	/**
	 * Start at 0 and only ever become -1 or 1 here.
	 */
	int randX = 0, randY = 0;

	public QuaviviaBall(Image addImg, int firstX, int firstY, int frameWidth,
			int frameHeight, int xOff, int yOff) {
		super(addImg, firstX, firstY, frameWidth, frameHeight, xOff, yOff);
		randX = 0;
	}

	public void move() {
		
	}

	public void bounceHorizontal() {
		xdirection = -xdirection;
		if (Util.getRandomInt(0, 1000) < 70) {
			randX = ((xdirection < 0) ? -1 : 1);
		}
	}

	public void bounceVertical() {
		ydirection = -ydirection;
		if (Util.getRandomInt(0, 1000) < 70) {
			randY = ((ydirection < 0) ? -1 : 1);
		}
	}

}
