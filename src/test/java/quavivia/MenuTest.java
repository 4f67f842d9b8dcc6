/*
 * Checks the offline menus on a freshly started phone: key navigation with wrap-around, the keys
 * that select, the options form with its storage and the sound switch, and the scrolling help and
 * info texts. Each test starts the phone again and goes to the main menu, so no state carries over
 * from one test to the next.
 */
package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.start();
		Phone.mainMenu();
	}

	@Test
	public void mainMenuWrapsAndSelectsWithFireFiveAndTheLeftSoftKey() throws Exception {
		// UP from the first of the six main-menu entries wraps to index 5, and DOWN wraps back to
		// 0.
		Phone.press(Phone.UP);
		assertEquals(5, Phone.get("selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.get("selectedIndex"));
		// KEY_NUM8 moves like DOWN, and KEY_NUM5 selects like FIRE.
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(1, Phone.get("selectedIndex"));
		Phone.press(Canvas.KEY_NUM5);
		assertSame(Phone.get("SINGLE_MENU_ITEMS_WITHOUT_GOON"), Phone.get("menuItems"));
		Phone.press(Phone.SOFT2);
		assertSame(Phone.get("MAIN_MENU_ITEMS"), Phone.get("menuItems"));
		// SOFT1 is expected to reach the same status 19 as the DOWN, DOWN, FIRE path checked after
		// it.
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2, Phone.DOWN, Phone.SOFT1);
		assertEquals(19, Phone.status());
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(19, Phone.status());
	}

	@Test
	public void optionsAreStoredShownAgainAndSwitchTheSound() throws Exception {
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertSame(Phone.get("OPTIONS_MENU_ITEMS"), Phone.get("menuItems"));
		boolean soundWasOn = Phone.get("option_Sound").equals(1);
		// The stored value must be the opposite of the option read before, so these presses switch
		// the sound exactly once.
		Phone.press(Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.FIRE);
		String sound = soundWasOn ? "OFF" : "ON";
		assertArrayEquals(new String[] { sound }, Phone.stored("Sound"));
		assertEquals(0, Phone.status());

		// Overwriting the option in memory shows that reopening the options reads it back from
		// storage.
		Phone.set("option_Sound", Integer.valueOf(0));
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(soundWasOn ? 0 : 1, Phone.get("option_Sound"));
		String autoLogin = Phone.stored("AutoLogin")[0];
		assertEquals(autoLogin.equals("ON") ? 1 : 0, Phone.get("option_AutoLogin"));

		// a lost life plays its sound while the sound is on, and not while it is off
		Phone.call("newGame", Byte.valueOf((byte) 0), Byte.valueOf((byte) 0), Byte.valueOf((byte) 0));
		// timesPlayed of the lifelost sound counts its plays. It becomes 1 with the sound on and
		// stays 1 after a second lifeLost with the sound off.
		Object lifeLost = ((Hashtable) Phone.get("sounds")).get("lifelost");
		Phone.set("option_Sound", Integer.valueOf(1));
		Phone.call("lifeLost");
		assertEquals(1, Phone.read(lifeLost, "timesPlayed"));
		Phone.set("option_Sound", Integer.valueOf(0));
		Phone.call("lifeLost");
		assertEquals(1, Phone.read(lifeLost, "timesPlayed"));
	}

	@Test
	public void helpAndInfoScrollAndGoBack() throws Exception {
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.dialog(12);
		String[] help = (String[]) Phone.get("scrollText");
		assertTrue(help.length > 6);
		assertTrue(help[0].startsWith("Zerstöre"));
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, Phone.get("selectedIndex"));
		// Two DOWN presses reach index 2; three UP presses then pass 0 and wrap to the last line.
		Phone.press(Phone.UP, Phone.UP, Phone.UP);
		assertEquals(help.length - 1, Phone.get("selectedIndex"));
		Phone.press(Phone.SOFT2);
		Phone.waitForStatus(0);

		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		// The info text is awaited by its status alone and identified by its first line.
		Phone.waitFor("the info text", new Phone.Condition() {
			public boolean holds() {
				return Phone.status() == 3;
			}
		});
		assertTrue(((String[]) Phone.get("scrollText"))[0].startsWith("Ein Ballspiel"));
		Phone.press(Phone.SOFT2);
		Phone.waitForStatus(0);
		assertSame(Phone.get("MAIN_MENU_ITEMS"), Phone.get("menuItems"));
	}
}
