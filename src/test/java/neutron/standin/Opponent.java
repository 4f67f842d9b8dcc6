package neutron.standin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Test code only: a second player, played by the test straight through the game-server stand-in's
 * operations (the same ones the client's requests reach). The user is marked paid.
 */
public final class Opponent {

	private final GameServer server;
	public final String name;
	private byte[] sid;
	public String asid;
	/** Every event received, in order; taken ones are removed. */
	private final Vector<Hashtable<String, Object>> events = new Vector<Hashtable<String, Object>>();

	public Opponent(GameServer server, String name) {
		this.server = server;
		this.name = name;
		Users.paid(server, name, "pw");
		sid = (byte[]) op(19, GameServer.P_USERNAME, name, GameServer.P_PASSWORD, "pw").get(GameServer.P_SID);
	}

	public Map<Integer, Object> op(int code, Object... params) {
		Map<Integer, Object> p = new HashMap<Integer, Object>();
		p.put(GameServer.P_SID, sid);
		if (asid != null) {
			p.put(GameServer.P_ASID, asid);
		}
		for (int i = 0; i < params.length; i += 2) {
			p.put((Integer) params[i], params[i + 1]);
		}
		Map<Integer, Object> values = new HashMap<Integer, Object>();
		synchronized (server) {
			values.put(GameServer.P_ERR, Integer.valueOf(server.operation(code, p, values)));
		}
		Vector<Hashtable<String, Object>> got = (Vector<Hashtable<String, Object>>) values.get(GameServer.P_EVENTS);
		if (got != null && code != 42) {
			events.addAll(got);
		}
		return values;
	}

	private void game(Map<Integer, Object> values) {
		asid = (String) values.get(GameServer.P_ASID);
	}

	public void random() {
		asid = null;
		game(op(26, GameServer.P_NAME, name, GameServer.P_MAXAS, 2, GameServer.P_MINAS, 2, GameServer.P_VALUES,
				"{n}$${u}$${s}"));
	}

	public void invite(String invitee, String gameName) {
		asid = null;
		game(op(24, GameServer.P_NAME, gameName, GameServer.P_MAXAS, 2, GameServer.P_MINAS, 2, GameServer.P_VALUES,
				"{n}$${u}$${s}", GameServer.P_ACTORS, new String[] { invitee }));
	}

	/** Invitations as asid and game name pairs. */
	public String[] invitations() {
		return (String[]) op(16, GameServer.P_VALUES, "{a}$${n}").get(GameServer.P_ACTORSESSIONS);
	}

	public void open(String invitation) {
		asid = invitation;
		op(18, GameServer.P_VALUES, "{n}$${u}$${s}");
	}

	public void start() {
		op(30);
	}

	public void quit() {
		op(31);
	}

	/** Sends game data: key, value, ... */
	public void send(Object... data) {
		Hashtable<String, Object> h = new Hashtable<String, Object>();
		for (int i = 0; i < data.length; i += 2) {
			h.put((String) data[i], data[i + 1]);
		}
		op(29, GameServer.P_DATA, h);
	}

	/** Polls until an event with the code (and, for data, the "EVENT" value) comes; takes it. */
	public Hashtable<String, Object> await(int code, String dataEvent) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			op(22);
			for (Hashtable<String, Object> ev : new Vector<Hashtable<String, Object>>(events)) {
				events.remove(ev);
				if (((Byte) ev.get("Code")).intValue() == code && (dataEvent == null
						|| dataEvent.equals(((Hashtable<?, ?>) ev.get("Data")).get("EVENT")))) {
					return ev;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(name + " waited in vain for event " + code + " " + dataEvent);
	}

	public static Hashtable<?, ?> data(Hashtable<String, Object> event) {
		return (Hashtable<?, ?>) event.get("Data");
	}
}
