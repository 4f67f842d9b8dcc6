/*
 * Drives the Neutron client library's session and game calls straight from the test, against a
 * local GameServer, and checks that each call's callback comes back with the expected arguments. A
 * dynamic-proxy listener records every callback into the shared calls list. callback() and
 * events() tick the client and poll that list; callback() also removes what it matches. The class
 * setup logs the session in once. Because the tests run in name order, a_ works on buddies,
 * invitations, open games, shadows and scores before b_ opens, rounds out and ends a game, and c_
 * needs no session at all.
 */
package quavivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import neutron.standin.GameServer;
import neutron.standin.Opponent;
import neutron.standin.Users;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.telbelix.neutron.client.GpOperation;
import de.telbelix.neutron.client.Neutron;
import de.telbelix.neutron.client.NeutronGame;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;

/**
 * The Neutron client's calls that the game does not make, with the test as their caller: each
 * reaches the stand-in and comes back to its callback. The client runs in the emulator's MIDlet
 * context, beside the idle game, with its own copy of the library's classes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientCallsTest {

	static GameServer server;
	static NeutronSession session;
	/**
	 * Written by whichever thread invokes the proxy and read by the polling test thread, so every
	 * access locks the list itself; each entry is the callback's method name followed by its
	 * arguments.
	 */
	static final List<Object[]> calls = new ArrayList<Object[]>();

	@BeforeClass
	public static void loggedIn() throws Exception {
		server = new GameServer();
		server.start(0);
		Users.paid(server, "Dora", "pw");
		// Registers and logs in the second user through Opponent's constructor, so the buddy and
		// score calls below can find it; the object itself is not kept.
		new Opponent(server, "Bert");
		Phone.start("Vf-User", "test", "Vf-DL-URL", "http://127.0.0.1:" + server.port(), "Vf-DL-PATH", "/router");
		// Passing the recorder as listener is what routes every reply of this session into calls.
		session = new NeutronSession((MIDlet) Phone.midlet(), "APP", "app", "app", recorder());
		session.login("Dora", "pw");
		assertEquals(0, callback("loginReturn")[0]);
	}

	/** Records every callback by name, with its arguments. */
	static NeutronListener recorder() {
		// The handler answers null for every method, so the listener's callbacks are expected to
		// return nothing.
		return (NeutronListener) Proxy.newProxyInstance(NeutronListener.class.getClassLoader(),
				new Class[] { NeutronListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Example: loginReturn(0) is stored as {"loginReturn", 0}, and
						// callback("loginReturn") hands back {0}.
						Object[] call = new Object[args.length + 1];
						call[0] = method.getName();
						System.arraycopy(args, 0, call, 1, args.length);
						synchronized (calls) {
							calls.add(call);
						}
						return null;
					}
				});
	}

	/** Ticks the client until the callback comes; takes it and returns its arguments. */
	static Object[] callback(String name) throws Exception {
		// Gives up after 20 seconds with an AssertionError naming the missing callback.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			synchronized (calls) {
				for (Object[] c : calls) {
					if (c[0].equals(name)) {
						// The return right after the removal means the loop's iterator is never
						// advanced over the changed list.
						calls.remove(c);
						Object[] args = new Object[c.length - 1];
						System.arraycopy(c, 1, args, 0, args.length);
						return args;
					}
				}
			}
			// Replies are handled only while the client is ticked, so each poll round drives
			// Neutron.tick() outside the lock and then pauses 50 ms.
			Neutron.tick();
			Thread.sleep(50);
		}
		throw new AssertionError("no " + name);
	}

	/** Ticks the client until it has received the number of events of the code. */
	static void events(int code, int count) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Counts eventAction callbacks whose first argument equals the code without removing
			// them, so everything recorded since the list was last cleared is counted.
			int n = 0;
			synchronized (calls) {
				for (Object[] c : calls) {
					n += c[0].equals("eventAction") && c[1].equals(Integer.valueOf(code)) ? 1 : 0;
				}
			}
			// The count must match exactly; once more than count have arrived, the loop keeps
			// ticking until the 20 seconds run out.
			if (n == count) {
				return;
			}
			Neutron.tick();
			Thread.sleep(50);
		}
		throw new AssertionError("not " + count + " events " + code);
	}

	@Test
	public void a_sessionCalls() throws Exception {
		session.ping();
		assertEquals(0, callback("pingReturn")[0]);

		session.buddySet("bert", Byte.valueOf((byte) 0));
		// The name goes out in lower case and comes back as registered, "Bert", with status byte
		// 0.
		assertArrayEquals(new Object[] { 0, "Bert", (byte) 0 }, callback("buddySetReturn"));
		session.buddyGetList();
		Object[] buddies = callback("buddyGetListReturn");
		assertArrayEquals(new Object[] { 0, (byte) 1, (byte) 1 }, new Object[] { buddies[0], buddies[1], buddies[2] });
		assertArrayEquals(new String[] { "Bert" }, (String[]) buddies[3]);

		// A new Opponent logs the same user in again, so its own event list starts empty.
		Opponent bert = new Opponent(server, "Bert");
		bert.invite("Dora", "Einladung");
		session.getInvitations(null);
		String[] invitation = (String[]) callback("gamesListReturn")[1];
		assertEquals("Einladung", invitation[1]);
		session.cancelInvitation(invitation[0]);
		assertEquals(0, callback("deactivateQuitReturn")[0]);
		bert.await(2, null);

		session.forceGameSkilled(2, 2, "skilled");
		assertEquals(0, callback("forceGameSkilledReturn")[0]);
		session.getOpenGames(null);
		assertEquals("skilled", ((String[]) callback("gamesListReturn")[1])[1]);

		// Zero and -1 are included so that the round trip is checked for bytes at both ends of the
		// signed range.
		byte[] shadow = { 1, 2, 3, 0, -1 };
		session.setShadow(42, shadow);
		assertEquals("Dora", callback("setScoreReturn")[1]);
		session.getShadow("Dora");
		assertArrayEquals(shadow, (byte[]) callback("getShadowReturn")[1]);
		Users.score(server, "Bert", 50);
		session.getScorePosition("Dora");
		// setShadow stored 42 for the session's user and the other user now has 50, so the
		// position is 2.
		assertArrayEquals(new Object[] { 0, 2 }, callback("getScorePositionReturn"));
		// The template asks for position, user and score per entry, and the reply comes back
		// flattened: two users give six strings.
		session.getScoresById("Dora", -1, 5, "{p}$${u}$${s}", "o", 0);
		assertArrayEquals(new String[] { "1", "Bert", "50", "2", "Dora", "42" }, (String[]) callback("getScoresByReturn")[1]);
	}

	@Test
	public void b_gameCalls() throws Exception {
		Opponent bert = new Opponent(server, "Bert");
		// The opponent opens a two-player random game (minimum and maximum actors 2) before
		// forceGameRandom is called.
		bert.random();
		session.forceGameRandom(2, 2, "Dora");
		assertEquals(0, callback("newActiveGameReturn")[0]);
		NeutronGame game = session.activeGame;
		bert.await(5, null);

		game.sendTextMsg("hallo");
		assertEquals(0, callback("sendGameDataReturn")[0]);
		// A text message reaches the opponent as an event with code 7 whose Data is the plain
		// string.
		assertEquals("hallo", bert.await(7, null).get("Data"));

		Hashtable data = new Hashtable();
		data.put("x", Integer.valueOf(1));
		game.handoverTurn(data, 1);
		callback("sendGameDataReturn");
		Hashtable<String, Object> turn = bert.await(6, null);
		// Who carries the 1 passed to handoverTurn, and the table arrives equal to the one sent.
		assertEquals(1, turn.get("Who"));
		assertEquals(data, turn.get("Data"));

		game.rename("Neu");
		callback("sendGameDataReturn");
		assertEquals("Neu", game.name);

		// the history (join, message, turn and fourteen data events) takes two batches
		for (int i = 0; i < 14; i++) {
			bert.send("EVENT", "E" + i);
		}
		// The fourteen live data events must be in before the list is cleared, so none of them
		// turns up later and is counted as history.
		events(8, 14);
		synchronized (calls) {
			// After clearing, the counts below come only from the history replay.
			calls.clear();
		}
		game.getEventHistory("");
		assertEquals(0, callback("getEventHistoryReturn")[0]);
		events(8, 14);
		events(5, 1);
		events(7, 1);
		events(6, 1);

		game.end();
		assertEquals(0, callback("startEndReturn")[0]);
		assertEquals(NeutronGame.STATE_ENDED, game.state);
		bert.await(3, null);

		game.deactivate();
		assertEquals(0, callback("deactivateQuitReturn")[0]);
		bert.await(1, null);
		// deactivate clears activeGame by the time its return callback has come.
		assertTrue(session.activeGame == null);
	}

	@Test
	public void c_aReplyWithoutAReturnCodeIsATechnicalFailure() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = { 0, 0, 0 }; // no error text, no entries
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		empty.start();
		try {
			String url = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
			// A reply that holds no return-code entry must make execute() report 42.
			assertEquals(42, new GpOperation(url, null, (byte) 0).execute());
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			empty.stop(0);
		}
	}
}
