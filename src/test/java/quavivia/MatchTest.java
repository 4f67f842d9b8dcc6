/*
 * Plays online matches on the emulated phone against a local GameServer, with each opponent played
 * by an Opponent object that calls the server directly. The class setup starts the server once,
 * marks the phone's user paid and starts the phone pointed at the server. Before each test the
 * phone goes back to the main menu, and the test waits until the server has the user offline and
 * the phone shows status 0. The helpers log in through the form (login), wait for a named menu,
 * and step from status 27 by FIRE to status 23 (inPlay). Tests run in name order on the same
 * server, so its users and scores carry from one test to the next.
 */
package quavivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import neutron.standin.GameServer;
import neutron.standin.Opponent;
import neutron.standin.Users;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Online matches of the paid user Anna; her opponents are played by the test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

	static GameServer server;

	@BeforeClass
	public static void serverAndPhone() throws Exception {
		server = new GameServer();
		server.start(0);
		Users.paid(server, "Anna", "pw");
		Phone.start("Vf-User", "test", "Vf-DL-URL", "http://127.0.0.1:" + server.port(), "Vf-DL-PATH", "/router");
	}

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.mainMenu();
		// Waiting for the server to drop the user as well keeps the next login from meeting the
		// previous session.
		Phone.waitFor("logged out", new Phone.Condition() {
			public boolean holds() {
				return !Users.online(server, "Anna") && Phone.status() == 0;
			}
		});
	}

	static void menu(String items) throws Exception {
		OnlineTest.waitForMenu(items);
	}

	/** Logs Anna in; true when the new-invitations notice showed. */
	static boolean login() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.choose(1);
		Phone.fillForm("Anna", "pw");
		Phone.dialog(1);
		Phone.press(Phone.FIRE);
		// Either end is accepted: status 0 showing the online menu, or status 3 showing dialog 10.
		// The second is what login() reports as true.
		Phone.waitFor("the menu or the notice", new Phone.Condition() {
			public boolean holds() {
				// Menu items are compared by reference with the game's own constant array.
				return Phone.status() == 0 && Phone.get("menuItems") == Phone.get("MULTI_MENU_ITEMS")
						|| Phone.status() == 3 && Phone.get("currentDialog").equals(10);
			}
		});
		// Status 3 can only be the dialog-10 case from the wait above, so FIRE closes it before
		// the menu is awaited.
		boolean notice = Phone.status() == 3;
		if (notice) {
			Phone.press(Phone.FIRE);
		}
		menu("MULTI_MENU_ITEMS");
		return notice;
	}

	static void inPlay() throws Exception {
		Phone.waitForStatus(27);
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(23);
	}

	static int number(Hashtable<?, ?> data, String key) {
		// A missing key or a value that is not an Integer throws here, which fails the test.
		return ((Integer) data.get(key)).intValue();
	}

	@Test
	public void a_aPaidLoginShowsTheInvitationNoticeAndLeavingLogsOut() throws Exception {
		Opponent bert = new Opponent(server, "Bert");
		bert.invite("Anna", "Bert 01.01-10:00");
		assertTrue(login());
		assertTrue(Users.online(server, "Anna"));
		bert.quit();
		// Leaving the online menu with SOFT2 logs the user out on the server, as the following
		// assertion checks.
		Phone.press(Phone.SOFT2);
		menu("MAIN_MENU_ITEMS");
		assertFalse(Users.online(server, "Anna"));
		// After the opponent has quit its game, there is no invitation left, so this second login
		// sees no notice.
		assertFalse(login());
	}

	@Test
	public void b_aRandomMatchHostedByAnnaRunsItsRoundsAndUploadsTheScore() throws Exception {
		login();
		Phone.press(Phone.FIRE);
		menu("MULTIPLAYER_OPTIONS_ITEMS");
		// These presses set the match options before FIRE starts hosting; what they produce is
		// checked below as SL 10, LO 0 and NG 2.
		Phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.dialog(2);

		Opponent bert = new Opponent(server, "Bert");
		bert.random();
		// The host announces the game with an "ID" data event; its SL matches the phone's
		// currentLevel that is asserted after inPlay.
		Hashtable<?, ?> init = Opponent.data(bert.await(8, "ID"));
		assertEquals(10, number(init, "SL"));
		assertEquals(0, number(init, "LO"));
		assertEquals(2, number(init, "NG"));
		inPlay();
		assertEquals((byte) 10, Phone.get("currentLevel"));
		assertEquals("Bert", Phone.get("opponentUsername"));

		// a caught pickup goes to the opponent with the status exchange, and his comes back
		Phone.press(Phone.SOFT2);
		Object bat = Phone.get("bat");
		// Drops a pickup carrying byte 7 at 30 units above the bat, so the next FIRE lets the bat
		// catch it.
		Phone.call("letPickupFall", Phone.read(bat, "x"), Integer.valueOf(((Integer) Phone.read(bat, "y")).intValue() - 30),
				Byte.valueOf((byte) 7));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pickup caught", new Phone.Condition() {
			public boolean holds() {
				return ((Byte) Phone.get("caughtPickups")).intValue() == 1;
			}
		});
		Phone.press(Canvas.KEY_NUM7);
		// The opponent reports BL 20 and TP 2; the phone must keep 20 as opponentBricksLeft, and
		// the GT it sends back carries TP 7 from the caught pickup and its own map's bricksLeft as
		// BL.
		bert.send("EVENT", "GT", "BL", Integer.valueOf(20), "TP", Integer.valueOf(2));
		Hashtable<?, ?> status = Opponent.data(bert.await(8, "GT"));
		assertEquals(7, number(status, "TP"));
		assertEquals(Phone.read(Phone.get("map"), "bricksLeft"), status.get("BL"));
		assertEquals(20, Phone.get("opponentBricksLeft"));
		assertTrue(((Integer) Phone.get("timeForFireball")).intValue() > 0);

		// Bert clears the level first: Anna loses the round; her continue starts the next level
		bert.send("EVENT", "OF", "LW", Integer.valueOf(1));
		// The phone must answer the opponent's LW 1 with "OL" before it shows dialog 13.
		bert.await(8, "OL");
		Phone.dialog(13);
		Phone.press(Phone.FIRE);
		// The next level is announced by NL with SL 11, one above the 10 played before.
		assertEquals(11, number(Opponent.data(bert.await(8, "NL")), "SL"));
		inPlay();

		// Anna clears it right after answering a status message that still waits in the queue:
		// both messages go out, each once; she wins the round, and after the second the game is over
		java.lang.reflect.Field held = Phone.get("neutronSession").getClass().getClassLoader()
				.loadClass("de.telbelix.neutron.client.Neutron").getDeclaredField("networkLoss");
		held.setAccessible(true);
		// With networkLoss set, the GT answer and the level win stay queued until the flag is set
		// back after status 27.
		held.setBoolean(null, true);
		Hashtable<String, Object> gt = new Hashtable<String, Object>();
		gt.put("EVENT", "GT");
		gt.put("BL", Integer.valueOf(20));
		gt.put("TP", Integer.valueOf(-1));
		Hashtable<String, Object> event = new Hashtable<String, Object>();
		event.put("Data", gt);
		// Hands the phone a GT data event as if it had been received; the phone answers it with a
		// GT of its own.
		Phone.call("eventAction", Integer.valueOf(8), event);
		Object map = Phone.get("map");
		// With no bricks left, the next FIRE finishes the level.
		map.getClass().getField("bricksLeft").setInt(map, 0);
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(27);
		held.setBoolean(null, false);
		assertEquals("GT", Opponent.data(bert.await(8, null)).get("EVENT"));
		// The queued messages arrive in order: first the GT answer, then the level win with LW 1.
		assertEquals(1, number(Opponent.data(bert.await(8, null)), "LW"));
		bert.send("EVENT", "OL");
		Phone.dialog(13);
		Phone.press(Phone.FIRE);
		assertEquals("GO", Opponent.data(bert.await(8, null)).get("EVENT"));
		Phone.dialog(15);
		String over = (String) Phone.get("standbyText");
		// standbyText joins its lines with '*'. After one round won and one lost, it shows the win
		// count, the loss count and the draw line.
		assertTrue(over, over.contains("Gewonnen: 1*Verloren: 1*Unentschieden."));
		Phone.press(Phone.SOFT2);
		bert.await(2, null);
		Phone.dialog(6);
		assertEquals(Integer.valueOf(5), Users.score(server, "Anna"));
		assertTrue(Boolean.TRUE.equals(Phone.get("onlineHighscore")));
	}

	@Test
	public void c_asTheGuestAnnaPlaysTheHostsLevelAndSeesHimLeave() throws Exception {
		Opponent cleo = new Opponent(server, "Cleo");
		// The opponent opens its random game before the login, so FIRE after the login joins it
		// and the phone plays as guest, which the userType 1 check below confirms.
		cleo.random();
		login();
		Phone.press(Phone.FIRE);
		cleo.await(5, null);
		cleo.start();
		// As host, the opponent sends ID with SL 3; the phone answers with GT and takes level 3.
		cleo.send("EVENT", "ID", "SL", Integer.valueOf(3), "LO", Integer.valueOf(0), "NG", Integer.valueOf(2));
		assertEquals("GT", Opponent.data(cleo.await(8, "GT")).get("EVENT"));
		assertEquals((byte) 3, Phone.get("currentLevel"));
		assertEquals(1, Phone.get("userType"));
		inPlay();

		// Anna loses her lives: Cleo wins the round
		Phone.set("lives", Byte.valueOf((byte) 0));
		// With zero lives, lifeLost ends the round, and the phone reports it with OF and LW 0.
		Phone.call("lifeLost");
		assertEquals(0, number(Opponent.data(cleo.await(8, "OF")), "LW"));
		cleo.send("EVENT", "OW");
		Phone.dialog(16);
		assertEquals((byte) 1, Phone.get("roundsLost"));
		// NL with SL 4 brings the phone into level 4 once status 27 is reached.
		cleo.send("EVENT", "NL", "SL", Integer.valueOf(4));
		Phone.waitForStatus(27);
		assertEquals((byte) 4, Phone.get("currentLevel"));

		// Cleo leaves the game
		cleo.quit();
		// The quit is shown as dialog 103; after FIRE, the end dialog 15 counts the round left by
		// the opponent, so roundsWon is 1.
		Phone.dialog(103);
		Phone.press(Phone.FIRE);
		Phone.dialog(15);
		assertEquals((byte) 1, Phone.get("roundsWon"));
		Phone.press(Phone.FIRE);
		menu("MULTI_MENU_ITEMS");
	}

	@Test
	public void d_aPrivateMatchByNicknameEndsForBothWhenAnnaResigns() throws Exception {
		Opponent bert = new Opponent(server, "Bert");
		login();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.fillForm("Bert");
		menu("MULTIPLAYER_OPTIONS_ITEMS");
		Phone.press(Phone.FIRE);
		Phone.dialog(2);
		final Opponent invitee = bert;
		Phone.waitFor("the invitation", new Phone.Condition() {
			public boolean holds() {
				// invitations() returns asid and game-name pairs, so a length of 2 means exactly
				// one invitation.
				return invitee.invitations().length == 2;
			}
		});
		String[] invitations = bert.invitations();
		assertTrue(invitations[1].startsWith("Anna "));
		// Opening the invitation by its asid joins the private game, and the phone then sends ID
		// with SL 0.
		bert.open(invitations[0]);
		assertEquals(0, number(Opponent.data(bert.await(8, "ID")), "SL"));
		inPlay();

		Phone.press(Phone.SOFT2);
		assertSame(Phone.get("INGAME_MP_MENU_ITEMS"), Phone.get("menuItems"));
		Phone.press(Phone.DOWN, Phone.FIRE);
		// Here FIRE confirms the resignation, which ends the game for both sides.
		assertSame(Phone.get("REALLY_RESIGN_MENU_ITEMS"), Phone.get("menuItems"));
		Phone.press(Phone.FIRE);
		Phone.dialog(15);
		// highscores without an online score of her own lead back to the online menu
		Users.score(server, "Anna", null);
		Phone.press(Phone.SOFT2);
		bert.await(2, null);
		menu("MULTI_MENU_ITEMS");

		// a name nobody registered is not found
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.fillForm("Niemand");
		menu("MULTIPLAYER_OPTIONS_ITEMS");
		Phone.press(Phone.FIRE);
		Phone.dialog(5);
		Phone.press(Phone.SOFT2);
		menu("MULTI_MENU_ITEMS");
	}

	@Test
	public void e_theInvitationsListPagesRefreshesAndJoins() throws Exception {
		Opponent bert = new Opponent(server, "Bert");
		// Six invitations are created; the phone keeps four strings for each of them.
		for (int i = 1; i <= 6; i++) {
			bert.invite("Anna", "Spiel " + i);
		}
		login();
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.dialog(7);
		// Four strings per invitation, so six invitations give 24.
		assertEquals(24, ((String[]) Phone.get("invitations")).length);
		// six fill one page: up from the first goes to the sixth
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get("page"));
		assertEquals(5, Phone.get("selectedIndex"));
		bert.invite("Anna", "Spiel 7");
		Phone.press(Phone.SOFT1);
		// After SOFT1 the list holds seven invitations, 28 strings, and the phone is back at
		// status 3.
		Phone.waitFor("the refreshed list", new Phone.Condition() {
			public boolean holds() {
				String[] list = (String[]) Phone.get("invitations");
				return list != null && list.length == 28 && Phone.status() == 3;
			}
		});
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// The six presses carry the selection past the six entries of page 0 onto page 1.
		assertEquals(1, Phone.get("page"));
		Thread.sleep(200);
		String[] list = (String[]) Phone.get("invitations");
		// The seventh invitation starts at index 24 (6 × 4) and has its game name at 25;
		// selectedInvitation is its first string.
		assertEquals("Spiel 7", list[25]);
		assertEquals(list[24], Phone.get("selectedInvitation"));
		Phone.press(Phone.FIRE);
		// FIRE joins the selected game, and the opponent then receives an event with code 5.
		bert.await(5, null);
	}
}
