package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils: hands out a DirectGraphics that draws through the
 * MIDP 2.0 Graphics it wraps. The alpha byte of a colour is dropped, since Graphics has none.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void setARGBColor(int argbColor) {
				g.setColor(argbColor & 0xFFFFFF);
			}

			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				setARGBColor(argbColor);
				// a polygon as a fan of triangles from its first point
				for (int i = 1; i + 1 < nPoints; i++) {
					g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
							xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
				}
			}

			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
