/*
 * Tests run in name order on one MIDlet and one in-memory record store, so later tests build on
 * what earlier ones stored: a clears level 0 and stores highestLevel, which makes b's first entry
 * go on at level 1, c stores the difficulty, e writes the high-score table, and f clears the last
 * level and stores level 0 again. Every test begins at the main menu.
 */
package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Single-player play, in the order a player meets it: the stored level comes from the first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SinglePlayerTest {

	@Before
	public void atTheMainMenu() throws Exception {
		Phone.start();
		Phone.mainMenu();
	}

	/** Main menu, single player, new game; the ready popup is closed with fire. */
	static void newGame() throws Exception {
		// DOWN and FIRE open the single-player menu; with four entries DOWN moves past the first
		// to new game, otherwise key code 0 is pressed so the FIRE still comes after it.
		Phone.press(Phone.DOWN, Phone.FIRE);
		String[] items = (String[]) Phone.get("menuItems");
		Phone.press(items.length == 4 ? Phone.DOWN : 0, Phone.FIRE);
		// Status 27 is the ready popup; FIRE closes it and status 23 follows.
		Phone.waitForStatus(27);
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(23);
	}

	static int x(Object sprite) {
		return ((Integer) Phone.read(sprite, "x")).intValue();
	}

	@Test
	public void a_newGameLaunchesTheBallAndTheBatMovesAndBreaksBricks() throws Exception {
		Phone.press(Phone.DOWN, Phone.FIRE);
		// With nothing stored yet, the list is SINGLE_MENU_ITEMS_WITHOUT_GOON and its first entry
		// starts a new game.
		assertSame(Phone.get("SINGLE_MENU_ITEMS_WITHOUT_GOON"), Phone.get("menuItems"));
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(27);
		assertEquals("Bereit?", ((java.util.Vector) Phone.get("popupStringVector")).elementAt(0));
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(23);
		assertEquals(2, ((Number) Phone.get("lives")).intValue());

		final Object bat = Phone.get("bat");
		final int start = x(bat);
		// keyPressed without keyReleased holds the key, so the bat keeps moving until it is more
		// than 10 pixels from where it began; KEY_NUM6 moves it right as well.
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("the bat going left", new Phone.Condition() {
			public boolean holds() {
				return x(bat) < start - 10;
			}
		});
		Phone.display().keyReleased(Phone.LEFT);
		final int left = x(bat);
		Phone.display().keyPressed(Canvas.KEY_NUM6);
		Phone.waitFor("the bat going right", new Phone.Condition() {
			public boolean holds() {
				return x(bat) > left + 10;
			}
		});
		Phone.display().keyReleased(Canvas.KEY_NUM6);
		Thread.sleep(100);
		assertEquals(0, Phone.read(bat, "xdirection"));

		Phone.press(Phone.FIRE);
		// press waits 60 ms after the key, and status 24 must hold by then.
		assertEquals(24, Phone.status());
		Phone.waitFor("a brick broken", new Phone.Condition() {
			public boolean holds() {
				return ((Integer) Phone.get("score")).intValue() > 0;
			}
		});
		// a cleared level loads the next one and stores it as the highest level reached
		Object map = Phone.get("map");
		// getField finds only public fields, unlike Phone.read; a bricksLeft of 0 is enough to end
		// the level.
		map.getClass().getField("bricksLeft").setInt(map, 0);
		Phone.waitForStatus(27);
		assertEquals(1, ((Number) Phone.get("currentLevel")).intValue());
		assertArrayEquals(new String[] { "1" }, Phone.stored("highestLevel"));
	}

	@Test
	public void b_continueStartsAtTheStoredLevel() throws Exception {
		Phone.press(Phone.DOWN, Phone.FIRE);
		// The level stored by test a brings SINGLE_MENU_ITEMS, whose first entry goes on at level
		// 1.
		assertSame(Phone.get("SINGLE_MENU_ITEMS"), Phone.get("menuItems"));
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(27);
		assertEquals(1, ((Number) Phone.get("currentLevel")).intValue());
	}

	@Test
	public void c_difficultyIsToggledOnItsRowStoredAndReadBack() throws Exception {
		// UP from the first entry wraps to index 3, the difficulty row, where RIGHT sets 3; UP, UP
		// and FIRE then start a game from index 1, which stores it as "hard".
		Phone.press(Phone.DOWN, Phone.FIRE, Phone.UP);
		assertEquals(3, Phone.get("selectedIndex"));
		Phone.press(Phone.RIGHT);
		assertEquals((byte) 3, Phone.get("option_Difficulty"));
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitForStatus(27);
		assertArrayEquals(new String[] { "hard" }, Phone.stored("Difficulty"));
		Phone.mainMenu();
		// The in-memory value is set to 2 so the check proves that opening the single-player menu
		// reads "hard" back as 3; LEFT lowers it to 2 and FIRE on the same row raises it to 3
		// again.
		Phone.set("option_Difficulty", Byte.valueOf((byte) 2));
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals((byte) 3, Phone.get("option_Difficulty"));
		Phone.press(Phone.UP, Phone.LEFT);
		assertEquals((byte) 2, Phone.get("option_Difficulty"));
		Phone.press(Phone.FIRE);
		assertEquals((byte) 3, Phone.get("option_Difficulty"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT2);
	}

	@Test
	public void d_theInGameMenuReturnsToTheGameOrToTheMainMenu() throws Exception {
		newGame();
		Phone.press(Phone.SOFT2);
		assertEquals(18, Phone.status());
		assertSame(Phone.get("INGAME_SP_MENU_ITEMS"), Phone.get("menuItems"));
		Phone.press(Phone.FIRE);
		assertEquals(23, Phone.status());

		// hiding the canvas pauses the game too
		javax.microedition.lcdui.Displayable canvas = Phone.screen();
		// Status 18 stays after the canvas comes back, so play does not resume by itself.
		Phone.display().setCurrent(new Form("other"));
		Phone.waitFor("the in-game menu", new Phone.Condition() {
			public boolean holds() {
				return Phone.status() == 18;
			}
		});
		Phone.display().setCurrent(canvas);
		Phone.waitForStatus(18);
		// The in-game menu's second entry ends the game: status 0, the main menu and no map.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(0, Phone.status());
		assertSame(Phone.get("MAIN_MENU_ITEMS"), Phone.get("menuItems"));
		assertNull(Phone.get("map"));
	}

	@Test
	public void e_lostBallsCostLivesThenAHighScoreIsNamedAndStored() throws Exception {
		newGame();
		// no score above the table's last: game over leads to the main menu
		Phone.set("lives", Byte.valueOf((byte) 0));
		Phone.call("lifeLost");
		Phone.waitForStatus(26);
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(0);
		assertSame(Phone.get("MAIN_MENU_ITEMS"), Phone.get("menuItems"));

		newGame();
		Phone.press(Phone.FIRE);
		final Object ball = firstBall();
		// send the ball past the bat
		Phone.set("timeForWall", Integer.valueOf(-1));
		Phone.invoke(Phone.get("bat"), "setX", Integer.valueOf(0));
		// The ball is put at x 150 moving with y direction 1 while the bat sits at x 0; losing it
		// costs one of the two lives and brings back status 27.
		Phone.invoke(ball, "setX", Integer.valueOf(150));
		Phone.invoke(ball, "setY", Integer.valueOf(160));
		Phone.invoke(ball, "setYDirection", Integer.valueOf(1));
		Phone.waitForStatus(27);
		assertEquals(1, ((Number) Phone.get("lives")).intValue());

		Phone.set("lives", Byte.valueOf((byte) 0));
		// 777 beats the table's last entry, so this game over leads to the name form instead of
		// the main menu.
		Phone.set("score", Integer.valueOf(777));
		Phone.call("lifeLost");
		Phone.waitForStatus(26);
		assertEquals("Spiel vorbei", ((java.util.Vector) Phone.get("popupStringVector")).elementAt(0));
		Phone.press(Phone.FIRE);
		Phone.fillForm("Tester");
		Phone.dialog(6);
		// The table is kept as ten records of name|score; 777 takes the first and the rest still
		// read empty|0.
		String[] table = Phone.stored("highscore");
		assertEquals(10, table.length);
		assertEquals("Tester|777", table[0]);
		assertEquals("empty|0", table[1]);
		assertEquals("Tester", Phone.call("getPlayerNameValue", Integer.valueOf(0)));
		Phone.press(Phone.SOFT2);
		Phone.waitForStatus(0);
		// After dialog 6, SOFT2 ends at status 0 with SINGLE_MENU_ITEMS, the list with the
		// continue entry since test a.
		assertSame(Phone.get("SINGLE_MENU_ITEMS"), Phone.get("menuItems"));
		assertTrue(Phone.get("TOP10_PLAYER") != null);
	}

	@Test
	public void f_afterTheLastLevelTheCongratulationsPopupShows() throws Exception {
		newGame();
		// With currentLevel 29 the cleared level is the last, so status 29 and the popup follow,
		// highestLevel is stored as "0", and FIRE starts over at level 0.
		Phone.set("currentLevel", Byte.valueOf((byte) 29));
		Phone.press(Phone.FIRE);
		Object map = Phone.get("map");
		map.getClass().getField("bricksLeft").setInt(map, 0);
		Phone.waitForStatus(29);
		assertEquals("Glückwunsch!", ((java.util.Vector) Phone.get("popupStringVector")).elementAt(0));
		assertArrayEquals(new String[] { "0" }, Phone.stored("highestLevel"));
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(27);
		assertEquals(0, ((Number) Phone.get("currentLevel")).intValue());
	}

	static Object firstBall() {
		return Phone.invoke(Phone.get("usedBallsVector"), "firstElement");
	}

}
