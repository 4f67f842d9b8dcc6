/*
 * Runs the online mode for a user without a paid subscription against a local GameServer started
 * once for the class. The tests run in name order and build on each other: a_ registers the user
 * and leaves AutoLogin stored ON, b_ counts on that to skip the login form and adds fourteen paid
 * users with scores, and c_ switches AutoLogin off to reach the form again. waitForForm polls the
 * current Form for a StringItem with exactly the given text, and waitForMenu polls for status 0
 * showing the named menu-items array.
 */
package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import neutron.standin.GameServer;
import neutron.standin.Users;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the online mode offers a user without a paid subscription, against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

	static GameServer server;

	@BeforeClass
	public static void serverAndPhone() throws Exception {
		server = new GameServer();
		server.start(0);
		Phone.start("Vf-User", "test", "Vf-DL-URL", "http://127.0.0.1:" + server.port(), "Vf-DL-PATH", "/router");
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.mainMenu();
	}

	static void waitForForm(final String text) throws Exception {
		Phone.waitFor("the form " + text, new Phone.Condition() {
			public boolean holds() {
				Form f = (Form) Phone.current();
				for (int i = 0; i < f.size(); i++) {
					// Only StringItems count, and only if their text equals the given string
					// exactly.
					if (f.get(i) instanceof StringItem && text.equals(((StringItem) f.get(i)).getText())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	static void waitForMenu(final String items) throws Exception {
		Phone.waitFor(items, new Phone.Condition() {
			public boolean holds() {
				// The menu is matched by reference with the named constant array.
				return Phone.screen() != null && Phone.status() == 0 && Phone.get("menuItems") == Phone.get(items);
			}
		});
	}

	@Test
	public void a_anUnknownUserRegistersAndAnUnpaidOneGetsTheOfflineMenu() throws Exception {
		Phone.press(Phone.FIRE);
		waitForForm("Bitte einloggen.");
		// An empty name and password are not accepted: half a second later a Form is still shown.
		Phone.fillForm("", "");
		Thread.sleep(500);
		assertTrue(Phone.current() instanceof Form);
		Phone.choose(0);
		Phone.fillForm("Anna", "secret");
		waitForForm("Name unbekannt. Jetzt registrieren?");
		// The unknown name stays unregistered until the register form is submitted.
		assertFalse(Users.registered(server, "Anna"));
		Phone.fillForm("Anna", "secret");
		waitForMenu("MULTI_MENU_OFFLINE_ITEMS");
		assertTrue(Users.registered(server, "Anna"));
		assertArrayEquals(new String[] { "Anna" }, Phone.stored("userName"));
		assertArrayEquals(new String[] { "secret" }, Phone.stored("userPass"));
		// The first login stores AutoLogin ON and Difficulty easy, and the next test relies on the
		// stored AutoLogin.
		assertArrayEquals(new String[] { "ON" }, Phone.stored("AutoLogin"));
		assertArrayEquals(new String[] { "easy" }, Phone.stored("Difficulty"));

		// the packages are listed from the values template; the resubscribe is refused
		Phone.press(Phone.FIRE);
		Phone.dialog(11);
		// The template gives three strings per package (days, a period word and a label), so two
		// packages give six.
		assertArrayEquals(new String[] { "7", "week", "7 Tage 0.99EUR", "30", "month", "30 Tage 2.99EUR" },
				(String[]) Phone.get("packages"));
		// DOWN selects the second package, so the refused resubscribe is the one for "30".
		Phone.press(Phone.DOWN, Phone.SOFT1);
		// the request may leave before the waiting screen is up; the next test needs both
		Phone.waitFor("the refused resubscribe", new Phone.Condition() {
			public boolean holds() {
				// Both the server's refusal and the phone's status 8 have to be reached before the
				// next test starts.
				return Users.refused(server).contains("30") && Phone.status() == 8;
			}
		});
	}

	@Test
	public void b_autoLoginSkipsTheFormAndTheOnlineHighscoresShowTopListGapAndNeighbourhood() throws Exception {
		Phone.press(Phone.FIRE);
		waitForMenu("MULTI_MENU_OFFLINE_ITEMS");

		// no score yet: the game goes back to its menu
		Phone.press(Phone.DOWN, Phone.FIRE);
		waitForMenu("MULTI_MENU_OFFLINE_ITEMS");
		assertFalse(Boolean.TRUE.equals(Phone.get("onlineHighscore")));

		// p1 to p14 score 98 down to 72 in steps of 2. A score of 93 therefore ranks fourth,
		// behind 98, 96 and 94, and that row starts at index 9 (three strings per row).
		for (int i = 1; i <= 14; i++) {
			Users.paid(server, "p" + i, "pw");
			Users.score(server, "p" + i, 100 - 2 * i);
		}
		Users.score(server, "Anna", 93);
		Phone.press(Phone.DOWN, Phone.FIRE);
		final Object[] table = new Object[1];
		Phone.waitFor("the highscores", new Phone.Condition() {
			public boolean holds() {
				table[0] = Phone.get("highScores");
				return Phone.get("currentDialog").equals(6) && Phone.status() == 3;
			}
		});
		String[] top = (String[]) table[0];
		// 36 strings make twelve rows of position, name and score.
		assertEquals(36, top.length);
		assertEquals("   1.", top[0]);
		assertEquals("p1", top[1]);
		assertEquals("   4.", top[9]);
		assertEquals("Anna", top[10]);
		assertEquals("93", top[11]);
		Phone.press(Phone.SOFT2);
		waitForMenu("MULTI_MENU_OFFLINE_ITEMS");

		// With 75, p1 to p12 (98 down to 76) score higher, so the user is 13th. The table then
		// shows the top five (p5 named at index 13), two gap rows of "", "*", "*" at indices 15 to
		// 20, and ranks 11 to 15 from index 21 on.
		Users.score(server, "Anna", 75);
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitFor("the highscores", new Phone.Condition() {
			public boolean holds() {
				return Phone.get("currentDialog").equals(6) && Phone.status() == 3
						&& Phone.get("highScores") != table[0];
			}
		});
		String[] around = (String[]) Phone.get("highScores");
		assertEquals(36, around.length);
		assertEquals("p5", around[13]);
		assertArrayEquals(new String[] { "", "*", "*", "", "*", "*" }, java.util.Arrays.copyOfRange(around, 15, 21));
		assertEquals("  11.", around[21]);
		assertEquals("  13.", around[27]);
		assertEquals("Anna", around[28]);
		assertEquals("  15.", around[33]);

		// a single-player highscore afterwards shows the local table
		Phone.mainMenu();
		// A single-player game ending with 777 points passes the name form and the local table,
		// dialog 6, and returns to the single-player menu, not the online one.
		SinglePlayerTest.newGame();
		Phone.set("lives", Byte.valueOf((byte) 0));
		Phone.set("score", Integer.valueOf(777));
		Phone.call("lifeLost");
		Phone.waitForStatus(26);
		Phone.press(Phone.FIRE);
		Phone.fillForm("Tester");
		Phone.dialog(6);
		Phone.press(Phone.SOFT2);
		waitForMenu("SINGLE_MENU_ITEMS_WITHOUT_GOON");
	}

	@Test
	public void c_aWrongPasswordOffersARetryAndATakenNameIsRefused() throws Exception {
		// Both the stored AutoLogin and the in-memory flag are switched off, so that FIRE shows
		// the login form.
		Phone.call("store", "AutoLogin", new String[] { "OFF" });
		Phone.set("autoLoginActivated", Boolean.FALSE);
		Phone.press(Phone.FIRE);
		waitForForm("Bitte einloggen.");
		Phone.choose(1);
		Phone.fillForm("Anna", "wrong");
		// A wrong password leads to dialog 0, and its SOFT1 goes back to the login form.
		Phone.dialog(0);
		Phone.press(Phone.SOFT1);
		waitForForm("Bitte einloggen.");
		Phone.fillForm("Berta", "pw");
		waitForForm("Name unbekannt. Jetzt registrieren?");
		// p1 is already taken, so registering under it ends in dialog 14, and the unknown name
		// entered before was never registered.
		Phone.fillForm("p1", "pw");
		Phone.dialog(14);
		Phone.press(Phone.FIRE);
		waitForMenu("MAIN_MENU_ITEMS");
		assertFalse(Users.registered(server, "Berta"));
	}
}
