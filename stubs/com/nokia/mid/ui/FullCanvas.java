package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas (no registry serves that API): a MIDP 2.0
 * Canvas in full-screen mode, with the soft keys' key codes.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
