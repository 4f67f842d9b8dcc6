package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's extended graphics: only the members the game calls.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;

	void setARGBColor(int argbColor);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
