/*
 * MIDlet entry point: reads the language property, defaulting to de, creates and shows one
 * QuaviviaScreen, and deinitializes it on destroy.
 */
package quavivia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class QuaviviaMIDlet extends MIDlet {

	private QuaviviaScreen screen;
	public static String language;

	public QuaviviaMIDlet() {
		super();
	}

	protected void startApp() {
		language = getAppProperty("MIDlet-language");
		if(language == null) {
			language = "de";
		}
		// startApp runs again after a pause, so the screen is created only once.
		if(screen == null) {
			screen = new QuaviviaScreen(this);
			Display.getDisplay(this).setCurrent(screen);
		}
	}

	protected void pauseApp() {
		
	}

	protected void destroyApp(boolean unconditional) {
		screen.deinitialize();
		screen = null;
		System.gc();
		notifyDestroyed();
	}
	public void exit(){
		destroyApp(true);
		notifyDestroyed();
	}
}
