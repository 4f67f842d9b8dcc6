package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsTheMainMenuFromTheGermanTexts() throws Exception {
		Phone.start();
		assertArrayEquals(new String[] { "Online spielen", "Einzelspieler", "Optionen", "Hilfe", "Info", "Beenden" },
				(String[]) Phone.get("menuItems"));
		assertEquals(0, Phone.status());
		// the title, menu and soft key paint without fault
		Phone.display().paint(Image.createImage(176, 220).getGraphics());
		assertEquals("", Phone.get("error"));
	}
}
