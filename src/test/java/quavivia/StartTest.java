/*
 * Two tests run in name order on one MIDlet: the first checks the German main menu at status 0 and
 * paints it onto a 176 × 220 image, and the second ends the MIDlet, so it must run last.
 */
package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_showsTheMainMenuFromTheGermanTexts() throws Exception {
		Phone.start();
		assertArrayEquals(new String[] { "Online spielen", "Einzelspieler", "Optionen", "Hilfe", "Info", "Beenden" },
				(String[]) Phone.get("menuItems"));
		assertEquals(0, Phone.status());
		// the title, menu and soft key paint without fault
		Phone.display().paint(Image.createImage(176, 220).getGraphics());
		assertEquals("", Phone.get("error"));
	}

	@Test
	public void b_exitEndsTheMidlet() throws Exception {
		Phone.start();
		// UP from the first entry wraps to the last, Beenden.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitFor("the MIDlet ended", new Phone.Condition() {
			public boolean holds() {
				return Phone.read(Phone.midlet(), "screen") == null;
			}
		});
	}
}
