/*
 * Each test reaches a paused single-player game through the real menus, then calls the game's own
 * methods by name through Phone and checks the fields they change. All tests share one MIDlet in
 * one JVM, and nothing in this setup resets option_Difficulty or other fields, so a value one test
 * sets is still there for the next.
 */
package quavivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules single-player play rests on, applied by the running game while it is paused. */
public class RulesTest {

	private Object map;

	@Before
	public void aPausedGame() throws Exception {
		// start returns at once after the first test, so mainMenu is what brings back the main
		// menu from wherever the last test stopped.
		Phone.start();
		Phone.mainMenu();
		SinglePlayerTest.newGame();
		// The right soft key opens the in-game menu, status 18, and the tests call into the game
		// there.
		Phone.press(Phone.SOFT2);
		assertEquals(18, Phone.status());
		map = Phone.get("map");
	}

	private void brick(int pos, int type) {
		// Writes a brick type straight into the map's array at a flat position, with no ball
		// involved.
		Phone.invoke(map, "setBrickAtArrayPos", Integer.valueOf(pos), Byte.valueOf((byte) type), Boolean.FALSE);
	}

	private int at(int pos) {
		return ((Byte) Phone.invoke(map, "getByteValueAtArrayPos", Integer.valueOf(pos))).intValue();
	}

	private void hit(int pos) {
		Phone.call("doBrickCollision", Integer.valueOf(pos));
	}

	private int score() {
		return ((Integer) Phone.get("score")).intValue();
	}

	@Test
	public void bricksScoreTheirValueTimesTheDifficultyAndStepDown() throws Exception {
		int left = ((Integer) Phone.read(map, "bricksLeft")).intValue();
		brick(200, 3);
		hit(200);
		// 6 is type 3 times difficulty 2, the value the game holds here since nothing in this
		// class has set it yet.
		assertEquals(6, score());
		assertEquals(0, at(200));
		assertEquals(left - 1, Phone.read(map, "bricksLeft"));

		brick(201, 10);
		hit(201);
		// Type 10 steps to 9 and then to 11 without scoring; only the hit that clears it adds 11 ×
		// 2 = 22, giving 28.
		assertEquals(9, at(201));
		hit(201);
		assertEquals(11, at(201));
		assertEquals(6, score());
		hit(201);
		assertEquals(0, at(201));
		assertEquals(6 + 22, score());

		brick(202, 8);
		hit(202);
		// Type 8 takes the hit and stays, while type 12 clears in one hit yet leaves the score at
		// 28.
		assertEquals(8, at(202));
		brick(203, 12);
		hit(203);
		assertEquals(0, at(203));
		assertEquals(28, score());

		// Type 7 now adds 7 × 3 = 21.
		Phone.set("option_Difficulty", Byte.valueOf((byte) 3));
		brick(204, 7);
		hit(204);
		assertEquals(28 + 21, score());
	}

	@Test
	public void extraLivesComeAtTheScoreSteps() throws Exception {
		// 2999 lies just below a score step, so a one-point brick crosses it and adds a life; from
		// 5990 a one-point brick stays short of the next step, and the five-point brick crosses
		// it.
		int lives = ((Number) Phone.get("lives")).intValue();
		Phone.set("score", Integer.valueOf(2999));
		brick(200, 1);
		hit(200);
		assertEquals(lives + 1, ((Number) Phone.get("lives")).intValue());
		Phone.set("score", Integer.valueOf(5990));
		brick(200, 1);
		hit(200);
		assertEquals(lives + 1, ((Number) Phone.get("lives")).intValue());
		brick(200, 5);
		hit(200);
		assertEquals(lives + 2, ((Number) Phone.get("lives")).intValue());
	}

	/** Lets a pickup fall onto the bat and goes on with the game until it is caught. */
	private void catchPickup(int type) throws Exception {
		Object bat = Phone.get("bat");
		// The pickup starts 30 pixels above the bat at its x; FIRE picks the in-game menu's first
		// entry so play resumes, and the sleep after the wait lets the catch act before SOFT2
		// pauses again.
		Phone.call("letPickupFall", Phone.read(bat, "x"), Integer.valueOf(((Integer) Phone.read(bat, "y")).intValue() - 30),
				Byte.valueOf((byte) type));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pickup caught", new Phone.Condition() {
			public boolean holds() {
				return ((Integer) Phone.invoke(Phone.get("usedExtrasVector"), "size")).intValue() == 0;
			}
		});
		Thread.sleep(100);
		Phone.press(Phone.SOFT2);
	}

	private int size(String vector) {
		return ((Integer) Phone.invoke(Phone.get(vector), "size")).intValue();
	}

	@Test
	public void caughtPickupsTakeEffect() throws Exception {
		catchPickup(3);
		assertEquals(3, size("usedBallsVector"));

		// Two steps of the map add 12 to its y offset, 6 each; this FIRE resumes play, as
		// catchPickup ends paused.
		final int mapY = ((Integer) Phone.invoke(map, "getYOffset")).intValue();
		catchPickup(6);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the map two steps down", new Phone.Condition() {
			public boolean holds() {
				return ((Integer) Phone.invoke(map, "getYOffset")).intValue() == mapY + 12
						&& ((Integer) Phone.read(map, "timeTilNextMove")).intValue() == -1;
			}
		});
		Phone.press(Phone.SOFT2);

		catchPickup(1);
		// The first FIRE resumes play and the second launches the ball; the third must shoot, seen
		// as a shot in usedShotsVector or timeTilNextShot below 10.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(24, Phone.status());
		Phone.press(Phone.FIRE);
		assertTrue(size("usedShotsVector") > 0 || ((Number) Phone.get("timeTilNextShot")).intValue() < 10);

		Phone.press(Phone.SOFT2);
		catchPickup(8);
		assertTrue(((Boolean) Phone.read(map, "isReverse")).booleanValue());
		assertEquals(6, Phone.read(Phone.get("bat"), "y"));
	}

	@Test
	public void aNewLevelTakesEveryBallBackIntoThePool() throws Exception {
		catchPickup(3);
		assertEquals(3, size("usedBallsVector"));
		Phone.call("newLevel", Byte.valueOf((byte) 0));
		// The three balls in play return, so used and unused make 12 again.
		assertEquals(12, size("usedBallsVector") + size("unusedBallsVector"));
	}

	@Test
	public void matchLevelsStayInTheChosenRange() throws Exception {
		Phone.set("option_Levelrange", Integer.valueOf(3));
		Phone.set("currentLevel", Byte.valueOf((byte) -1));
		Phone.call("multiplayerFirstLevel");
		assertEquals((byte) 0, Phone.get("currentLevel"));

		Phone.set("gameMode", Byte.valueOf((byte) 1));
		Phone.set("anzahlRunden", Byte.valueOf((byte) 10));
		Phone.set("currentLevel", Byte.valueOf((byte) 28));
		// Level 28 goes to 29 and then wraps to 0; with levelRange 1, level 19 wraps back to 10,
		// so that range is 10 to 19.
		Phone.call("multiplayerNextLevel");
		assertEquals((byte) 29, Phone.get("currentLevel"));
		Phone.call("multiplayerNextLevel");
		assertEquals((byte) 0, Phone.get("currentLevel"));
		Phone.set("levelRange", Byte.valueOf((byte) 1));
		Phone.set("currentLevel", Byte.valueOf((byte) 19));
		Phone.call("multiplayerNextLevel");
		assertEquals((byte) 10, Phone.get("currentLevel"));

		boolean first = false;
		// 300 draws over ten levels miss level 10 with chance 0.9^300, about 2e-14.
		for (int i = 0; i < 300; i++) {
			int level = ((Byte) Phone.call("multiplayerGetRandomLevelNumber")).intValue();
			assertTrue("level " + level, level >= 10 && level < 20);
			first |= level == 10;
		}
		assertTrue(first);
	}
}
