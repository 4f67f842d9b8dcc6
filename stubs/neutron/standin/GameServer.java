package neutron.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game server behind the Neutron client (the real one cannot be had): a plain
 * HTTP server on 127.0.0.1 that speaks the client's binary operations, with users, sessions,
 * games, events and scores kept in memory. Billing answers unpaid: a user whose subscription is
 * not active gets SUBSCRIPTION_EXPIRED at login and register, and a resubscribe is refused.
 * Start: java -cp target/classes neutron.standin.GameServer PORT
 */
public class GameServer implements HttpHandler {

	// return codes, as the client's NeutronListener names them
	static final int OK = 0, NOT_REGISTERED = 101, ALREADY_REGISTERED = 102, WRONG_PASSWORD = 103,
			SESSION_NOT_FOUND = 106, ACTORSESSION_NOT_FOUND = 108, APPLICATION_NOT_CONTINUABLE = 109,
			ACTOR_NOT_FOUND = 111, HIGHSCORE_NOT_FOUND = 114, SUBSCRIPTION_EXPIRED = 117, OP_ERROR = 40,
			BILLING_UNAUTHORIZED = 401;

	// parameter keys, as the client's Neutron class names them
	static final int P_ERR = 0, P_SID = 3, P_ASID = 4, P_MAXAS = 5, P_MINAS = 6, P_NAME = 8, P_ACTORNR = 9,
			P_VALUES = 10, P_ACTORS = 11, P_SCORE = 12, P_SCOREID = 13, P_SUBSID = 17, P_SHADOW = 24,
			P_OFFSET = 25, P_COUNT = 29, P_EVENTS = 30, P_ACTORSESSIONS = 33, P_POS = 35, P_SCORES = 41,
			P_DATA = 42, P_USERNAME = 44, P_PASSWORD = 45, P_PACKAGES = 46, P_MSG = 51, P_NUMBUD = 54,
			P_NUMBUDON = 55, P_STATUS = 56;

	// event codes
	static final byte EV_ACTIVATE = 0, EV_DEACTIVATE = 1, EV_QUIT = 2, EV_END = 3, EV_START = 4, EV_JOIN = 5,
			EV_TURN = 6, EV_TXTMSG = 7, EV_DATA = 8, EV_POLL = 53;

	static final int SETUP = 1, RUNNING = 2, ENDED = 3;
	static final int INVITED = 0, ACTIVE = 1, INACTIVE = 2, LEFT = 3;

	/** How often a client in a game polls, in ms; the server tells it with a poll event. */
	static final int POLL_MILLIS = 1000;

	static class User {
		final String name;
		final String password;
		/** Only code among the tests sets this: billing here never takes a payment. */
		boolean paid;
		Integer score;
		byte[] shadow;
		final List<String> buddies = new ArrayList<String>();

		User(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	static class Game {
		final int id;
		String name;
		final Date created = new Date();
		final int maxPlayers, minPlayers;
		final String kind;
		int state = SETUP;
		final List<Actor> actors = new ArrayList<Actor>();
		final Vector<Hashtable<String, Object>> history = new Vector<Hashtable<String, Object>>();

		Game(int id, String name, int maxPlayers, int minPlayers, String kind) {
			this.id = id;
			this.name = name;
			this.maxPlayers = maxPlayers;
			this.minPlayers = minPlayers;
			this.kind = kind;
		}

		int count(int status) {
			int n = 0;
			for (Actor a : actors) {
				n += a.status == status ? 1 : 0;
			}
			return n;
		}
	}

	static class Actor {
		final String asid;
		final Game game;
		final int nr;
		final User user;
		int status;
		final Vector<Hashtable<String, Object>> events = new Vector<Hashtable<String, Object>>();
		int historyRead;

		Actor(String asid, Game game, int nr, User user, int status) {
			this.asid = asid;
			this.game = game;
			this.nr = nr;
			this.user = user;
			this.status = status;
		}
	}

	static class Pack {
		final String id, billing, days, description, currency;
		final double price;

		Pack(String id, String billing, String days, double price, String currency, String description) {
			this.id = id;
			this.billing = billing;
			this.days = days;
			this.price = price;
			this.currency = currency;
			this.description = description;
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, User> sessions = new HashMap<String, User>();
	final Map<String, Actor> actors = new LinkedHashMap<String, Actor>();
	final List<Game> games = new ArrayList<Game>();
	final List<String> refusedResubscribes = new ArrayList<String>();
	final Pack[] packages = { new Pack("7", "week", "7", 0.99, "EUR", "Woche"),
			new Pack("30", "month", "30", 2.99, "EUR", "Monat") };
	private int nextId = 1;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer();
		server.start(Integer.parseInt(args[0]));
		System.out.println("Game server stand-in on 127.0.0.1:" + server.port());
	}

	/** Listens on 127.0.0.1 at the port (0 for any free one). */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			DataInputStream in = new DataInputStream(exchange.getRequestBody());
			in.readFully(new byte[10]); // header bytes
			in.readShort(); // invocation id
			in.readByte(); // 0xFF
			int op = in.readByte();
			Map<Integer, Object> params = new HashMap<Integer, Object>();
			for (int i = in.readShort(); i > 0; i--) {
				int key = in.readByte();
				params.put(Integer.valueOf(key), read(in, in.readByte()));
			}
			Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();
			synchronized (this) {
				values.put(Integer.valueOf(P_ERR), Integer.valueOf(operation(op, params, values)));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(false);
			out.writeShort(values.size());
			for (Map.Entry<Integer, Object> e : values.entrySet()) {
				out.writeByte(e.getKey().intValue());
				write(out, e.getValue(), true);
			}
			reply = bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(true);
			out.writeUTF(String.valueOf(e));
			reply = bytes.toByteArray();
		}
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** Carries out one operation; puts what the reply carries into values and returns its code. */
	int operation(int op, Map<Integer, Object> p, Map<Integer, Object> values) {
		switch (op) {
		case 13: // register
		case 19: // login
			return login(op == 13, (String) p.get(P_USERNAME), (String) p.get(P_PASSWORD), values);
		case 34: // packages
			String[] list = new String[0];
			for (Pack pk : packages) {
				list = concat(list, format((String) p.get(P_VALUES), fields("i", pk.id, "b", pk.billing, "t",
						pk.days, "p", Double.valueOf(pk.price), "c", pk.currency, "d", pk.description)));
			}
			values.put(P_PACKAGES, list);
			return OK;
		case 33: // resubscribe: billing never takes a payment here
			refusedResubscribes.add((String) p.get(Integer.valueOf(34)));
			return BILLING_UNAUTHORIZED;
		case 2: // set score
		case 6: // set shadow
		case 8: // scores by position
		case 9: // scores around a score id
		case 10: // scores around a user
		case 11: // position of a score id
		case 5: // get shadow
			return scores(op, p, values);
		default:
			break;
		}
		User user = sessions.get(key((byte[]) p.get(P_SID)));
		if (user == null) {
			return SESSION_NOT_FOUND;
		}
		if (!user.paid && op != 0 && op != 20) {
			return SUBSCRIPTION_EXPIRED;
		}
		switch (op) {
		case 0: // ping
			return OK;
		case 20: // logout
			sessions.remove(key((byte[]) p.get(P_SID)));
			return OK;
		case 44: { // buddy list
			String[] names = user.buddies.toArray(new String[0]);
			byte[] online = new byte[names.length];
			byte on = 0;
			for (int i = 0; i < names.length; i++) {
				online[i] = (byte) (sessions.containsValue(users.get(names[i].toLowerCase())) ? 1 : 0);
				on += online[i];
			}
			values.put(P_NUMBUD, Byte.valueOf((byte) names.length));
			values.put(P_NUMBUDON, Byte.valueOf(on));
			values.put(P_ACTORS, names);
			values.put(P_STATUS, online);
			return OK;
		}
		case 45: { // buddy add (0) or remove (1)
			String name = (String) p.get(P_USERNAME);
			User buddy = users.get(name.toLowerCase());
			if (buddy == null) {
				return NOT_REGISTERED;
			}
			user.buddies.remove(buddy.name);
			if (((Byte) p.get(P_STATUS)).byteValue() == 0) {
				user.buddies.add(buddy.name);
			}
			values.put(P_USERNAME, buddy.name);
			values.put(P_STATUS, p.get(P_STATUS));
			return OK;
		}
		case 15: // open games
		case 16: { // invitations
			String[] list = new String[0];
			for (Actor a : actors.values()) {
				boolean listed = op == 15 ? a.status == ACTIVE || a.status == INACTIVE : a.status == INVITED;
				if (a.user == user && listed && a.game.state != ENDED) {
					list = concat(list, format((String) p.get(P_VALUES), gameFields(a)));
				}
			}
			values.put(P_ACTORSESSIONS, list);
			return OK;
		}
		case 26: // random match
		case 43: // skilled match
			return match(user, op == 26 ? "random" : "skilled", (String) p.get(P_NAME), p, values);
		case 24: { // private game: the named users are invited
			String[] invited = (String[]) p.get(P_ACTORS);
			for (String name : invited) {
				if (!users.containsKey(name.toLowerCase())) {
					return ACTOR_NOT_FOUND;
				}
			}
			Game game = newGame((String) p.get(P_NAME), p, "private");
			Actor host = join(game, user, ACTIVE);
			for (String name : invited) {
				join(game, users.get(name.toLowerCase()), INVITED);
			}
			return joined(host, p, values);
		}
		default:
			break;
		}
		Actor actor = actors.get(p.get(P_ASID));
		if (actor == null || actor.user != user) {
			return ACTORSESSION_NOT_FOUND;
		}
		Game game = actor.game;
		switch (op) {
		case 18: // open an invitation, or come back to a game
			if (game.state == ENDED || actor.status == LEFT) {
				return APPLICATION_NOT_CONTINUABLE;
			}
			boolean invited = actor.status == INVITED;
			actor.status = ACTIVE;
			raise(actor, invited ? EV_JOIN : EV_ACTIVATE, null);
			return joined(actor, p, values);
		case 17: // deactivate
			actor.status = INACTIVE;
			raise(actor, EV_DEACTIVATE, null);
			return OK;
		case 31: // quit, or turn an invitation down; a game nobody waits in any more is over
			actor.status = LEFT;
			raise(actor, EV_QUIT, null);
			if (game.state == SETUP && game.count(ACTIVE) == 0) {
				game.state = ENDED;
			}
			return OK;
		case 30: // start
			if (game.state != SETUP) {
				return APPLICATION_NOT_CONTINUABLE;
			}
			game.state = RUNNING;
			raise(actor, EV_START, null);
			break;
		case 27: // end
			game.state = ENDED;
			raise(actor, EV_END, null);
			break;
		case 29: // data for the others
			raise(actor, EV_DATA, p.get(P_DATA));
			break;
		case 12: // text message
			raise(actor, EV_TXTMSG, p.get(P_MSG));
			break;
		case 28: { // hand the turn over
			Hashtable<String, Object> turn = event(actor, EV_TURN, p.get(P_DATA));
			turn.put("Who", p.get(P_ACTORNR));
			raise(actor, turn);
			break;
		}
		case 14: // rename the game
			game.name = (String) p.get(P_NAME);
			values.put(P_NAME, game.name);
			break;
		case 42: { // event history, in batches, each request taking the next one
			int count = ((Integer) p.get(P_COUNT)).intValue();
			Vector<Hashtable<String, Object>> batch = new Vector<Hashtable<String, Object>>();
			for (int i = actor.historyRead; i < game.history.size() && batch.size() < count; i++) {
				batch.addElement(game.history.elementAt(i));
			}
			actor.historyRead = batch.size() < count ? 0 : actor.historyRead + batch.size();
			values.put(P_EVENTS, batch);
			return OK;
		}
		case 22: // poll
			break;
		default:
			return OP_ERROR;
		}
		// what the others raised comes back with the poll and the game's other replies
		values.put(P_EVENTS, new Vector<Hashtable<String, Object>>(actor.events));
		actor.events.clear();
		return OK;
	}

	private int login(boolean register, String name, String password, Map<Integer, Object> values) {
		User user = users.get(name.toLowerCase());
		if (register) {
			if (user != null) {
				return ALREADY_REGISTERED;
			}
			user = new User(name, password);
			users.put(name.toLowerCase(), user);
		} else if (user == null) {
			return NOT_REGISTERED;
		} else if (!user.password.equals(password)) {
			return WRONG_PASSWORD;
		}
		byte[] sid = ("s" + nextId++ + ":" + user.name).getBytes();
		sessions.put(key(sid), user);
		values.put(P_SID, sid);
		values.put(P_SUBSID, "sub-" + user.name);
		return user.paid ? OK : SUBSCRIPTION_EXPIRED;
	}

	private int match(User user, String kind, String name, Map<Integer, Object> p, Map<Integer, Object> values) {
		Actor actor = null;
		for (Game game : games) {
			if (game.kind.equals(kind) && game.state == SETUP && game.count(ACTIVE) < game.maxPlayers
					&& game.count(ACTIVE) > 0 && !hasActor(game, user)) {
				actor = join(game, user, ACTIVE);
				raise(actor, EV_JOIN, null);
				break;
			}
		}
		if (actor == null) {
			actor = join(newGame(name, p, kind), user, ACTIVE);
		}
		// The client reads only the code of a skilled match; its events come when it is opened.
		return kind.equals("skilled") ? OK : joined(actor, p, values);
	}

	private boolean hasActor(Game game, User user) {
		for (Actor a : game.actors) {
			if (a.user == user && a.status != LEFT) {
				return true;
			}
		}
		return false;
	}

	private Game newGame(String name, Map<Integer, Object> p, String kind) {
		Game game = new Game(nextId++, name, ((Integer) p.get(P_MAXAS)).intValue(),
				((Integer) p.get(P_MINAS)).intValue(), kind);
		games.add(game);
		return game;
	}

	private Actor join(Game game, User user, int status) {
		Actor actor = new Actor("as" + nextId++, game, game.actors.size() + 1, user, status);
		game.actors.add(actor);
		actors.put(actor.asid, actor);
		return actor;
	}

	/** The reply to an operation that puts the user into a game. */
	private int joined(Actor actor, Map<Integer, Object> p, Map<Integer, Object> values) {
		Game game = actor.game;
		values.put(P_ASID, actor.asid);
		values.put(P_MAXAS, Integer.valueOf(game.maxPlayers));
		values.put(P_MINAS, Integer.valueOf(game.minPlayers));
		values.put(P_ACTORNR, Integer.valueOf(actor.nr));
		String[] list = new String[0];
		for (Actor a : game.actors) {
			list = concat(list, format((String) p.get(P_VALUES),
					fields("n", Integer.valueOf(a.nr), "u", a.user.name, "s", Integer.valueOf(a.status))));
		}
		values.put(P_ACTORS, list);
		Hashtable<String, Object> poll = event(actor, EV_POLL, null);
		poll.put("PollFreq", Integer.valueOf(POLL_MILLIS));
		poll.put("PollIdle", Integer.valueOf(-1));
		poll.put("PollMult", Integer.valueOf(-1));
		actor.events.addElement(poll);
		values.put(P_EVENTS, new Vector<Hashtable<String, Object>>(actor.events));
		actor.events.clear();
		return OK;
	}

	private Hashtable<String, Object> event(Actor from, byte code, Object data) {
		Hashtable<String, Object> ev = new Hashtable<String, Object>();
		ev.put("Code", Byte.valueOf(code));
		ev.put("ActorNr", Integer.valueOf(from.nr));
		ev.put("Username", from.user.name);
		if (data != null) {
			ev.put("Data", data);
		}
		return ev;
	}

	private void raise(Actor from, byte code, Object data) {
		raise(from, event(from, code, data));
	}

	/** Queues the event for the game's other players and keeps it in the game's history. */
	private void raise(Actor from, Hashtable<String, Object> ev) {
		from.game.history.addElement(ev);
		for (Actor a : from.game.actors) {
			if (a != from && (a.status == ACTIVE || a.status == INACTIVE)) {
				a.events.addElement(ev);
			}
		}
	}

	private Map<String, Object> gameFields(Actor a) {
		return fields("a", a.asid, "n", a.game.name, "d", new SimpleDateFormat("dd.MM. HH:mm").format(a.game.created),
				"p", Integer.valueOf(a.game.count(ACTIVE)));
	}

	// ---- scores: one per user, the best kept; read without a session

	private int scores(int op, Map<Integer, Object> p, Map<Integer, Object> values) {
		List<User> ranked = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.score != null) {
				ranked.add(u);
			}
		}
		Collections.sort(ranked, new Comparator<User>() {
			public int compare(User a, User b) {
				return b.score.compareTo(a.score);
			}
		});
		if (op == 2 || op == 6) {
			User user = sessions.get(key((byte[]) p.get(P_SID)));
			if (user == null) {
				return SESSION_NOT_FOUND;
			}
			int score = ((Integer) p.get(P_SCORE)).intValue();
			if (user.score == null || score > user.score.intValue()) {
				user.score = Integer.valueOf(score);
				if (op == 6) {
					user.shadow = (byte[]) p.get(P_SHADOW);
				}
			}
			values.put(P_SCOREID, user.name);
			return OK;
		}
		int from;
		if (op == 8) {
			from = ((Integer) p.get(P_POS)).intValue() - 1;
		} else {
			User user = users.get(((String) p.get(op == 10 ? P_USERNAME : P_SCOREID)).toLowerCase());
			if (user == null || user.score == null) {
				values.put(P_POS, Integer.valueOf(0));
				return HIGHSCORE_NOT_FOUND;
			}
			if (op == 5) {
				values.put(P_SHADOW, user.shadow != null ? user.shadow : new byte[0]);
				return OK;
			}
			if (op == 11) {
				values.put(P_POS, Integer.valueOf(ranked.indexOf(user) + 1));
				return OK;
			}
			from = Math.max(0, ranked.indexOf(user) + ((Integer) p.get(P_OFFSET)).intValue());
		}
		String[] list = new String[0];
		int count = ((Integer) p.get(P_COUNT)).intValue();
		for (int i = from; i >= 0 && i < ranked.size() && i < from + count; i++) {
			User u = ranked.get(i);
			list = concat(list, format((String) p.get(P_VALUES),
					fields("p", Integer.valueOf(i + 1), "u", u.name, "s", u.score, "i", u.name)));
		}
		values.put(P_SCORES, list);
		return OK;
	}

	// ---- the values templates: fields split at "$$", each with {x}, {x,width} or {x:format}

	static Map<String, Object> fields(Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	static String[] format(String template, Map<String, Object> entry) {
		String[] parts = template.split("\\$\\$", -1);
		for (int i = 0; i < parts.length; i++) {
			StringBuilder out = new StringBuilder();
			String t = parts[i];
			int at = 0;
			for (int open; (open = t.indexOf('{', at)) >= 0;) {
				int close = t.indexOf('}', open);
				out.append(t, at, open);
				String spec = t.substring(open + 1, close);
				String name = spec.split("[,:]")[0];
				Object value = entry.get(name);
				String text;
				if (spec.indexOf(':') > 0) {
					text = new DecimalFormat(spec.substring(spec.indexOf(':') + 1),
							new DecimalFormatSymbols(Locale.US)).format(value);
				} else {
					text = String.valueOf(value == null ? "" : value);
				}
				if (spec.indexOf(',') > 0) {
					int width = Integer.parseInt(spec.substring(spec.indexOf(',') + 1));
					while (text.length() < width) {
						text = " " + text;
					}
				}
				out.append(text);
				at = close + 1;
			}
			parts[i] = out.append(t.substring(at)).toString();
		}
		return parts;
	}

	static String[] concat(String[] a, String[] b) {
		String[] c = new String[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static String key(byte[] sid) {
		return sid == null ? "" : new String(sid);
	}

	// ---- the wire format's typed values: s a x h v o k l b i

	static Object read(DataInputStream in, int type) throws IOException {
		switch (type) {
		case 's':
			return in.readUTF();
		case 'a': {
			String[] a = new String[in.readShort()];
			for (int i = 0; i < a.length; i++) {
				a[i] = in.readUTF();
			}
			return a;
		}
		case 'x': {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return b;
		}
		case 'h': {
			Hashtable<Object, Object> h = new Hashtable<Object, Object>();
			for (int i = in.readShort(); i > 0; i--) {
				Object k = read(in, in.readByte());
				h.put(k, read(in, in.readByte()));
			}
			return h;
		}
		case 'v': {
			Vector<Object> v = new Vector<Object>();
			int n = in.readShort();
			int itemType = n > 0 ? in.readByte() : 0;
			for (int i = 0; i < n; i++) {
				v.addElement(read(in, itemType));
			}
			return v;
		}
		case 'o':
			return Boolean.valueOf(in.readBoolean());
		case 'k':
			return Short.valueOf(in.readShort());
		case 'l':
			return Long.valueOf(in.readLong());
		case 'b':
			return Byte.valueOf(in.readByte());
		case 'i':
			return Integer.valueOf(in.readInt());
		default:
			throw new IOException("unknown type " + (char) type);
		}
	}

	static void write(DataOutputStream out, Object value, boolean withType) throws IOException {
		if (value instanceof String) {
			type(out, 's', withType);
			out.writeUTF((String) value);
		} else if (value instanceof String[]) {
			type(out, 'a', withType);
			String[] a = (String[]) value;
			out.writeShort(a.length);
			for (String s : a) {
				out.writeUTF(s);
			}
		} else if (value instanceof byte[]) {
			type(out, 'x', withType);
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
		} else if (value instanceof Hashtable) {
			type(out, 'h', withType);
			Hashtable<?, ?> h = (Hashtable<?, ?>) value;
			out.writeShort(h.size());
			for (Enumeration<?> e = h.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				write(out, k, true);
				write(out, h.get(k), true);
			}
		} else if (value instanceof Vector) {
			type(out, 'v', withType);
			Vector<?> v = (Vector<?>) value;
			out.writeShort(v.size());
			for (int i = 0; i < v.size(); i++) {
				write(out, v.elementAt(i), i == 0);
			}
		} else if (value instanceof Boolean) {
			type(out, 'o', withType);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Short) {
			type(out, 'k', withType);
			out.writeShort(((Short) value).shortValue());
		} else if (value instanceof Long) {
			type(out, 'l', withType);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Byte) {
			type(out, 'b', withType);
			out.writeByte(((Byte) value).byteValue());
		} else if (value instanceof Integer) {
			type(out, 'i', withType);
			out.writeInt(((Integer) value).intValue());
		} else {
			throw new IOException("cannot send " + value);
		}
	}

	private static void type(DataOutputStream out, char type, boolean withType) throws IOException {
		if (withType) {
			out.writeByte(type);
		}
	}
}
