package neutron.standin;

/** Test code only: users of the game-server stand-in, marked paid or given a score. */
public final class Users {

	private Users() {
	}

	/** Adds the user, or finds it, and marks its subscription active. */
	public static void paid(GameServer server, String name, String password) {
		synchronized (server) {
			GameServer.User user = server.users.get(name.toLowerCase());
			if (user == null) {
				user = new GameServer.User(name, password);
				server.users.put(name.toLowerCase(), user);
			}
			user.paid = true;
		}
	}

	/** Sets the user's score; null for none. */
	public static void score(GameServer server, String name, Integer score) {
		synchronized (server) {
			server.users.get(name.toLowerCase()).score = score;
		}
	}

	public static java.util.List<String> refused(GameServer server) {
		synchronized (server) {
			return new java.util.ArrayList<String>(server.refusedResubscribes);
		}
	}

	public static boolean online(GameServer server, String name) {
		synchronized (server) {
			return server.sessions.containsValue(server.users.get(name.toLowerCase()));
		}
	}

	public static Integer score(GameServer server, String name) {
		synchronized (server) {
			return server.users.get(name.toLowerCase()).score;
		}
	}

	public static boolean registered(GameServer server, String name) {
		synchronized (server) {
			return server.users.containsKey(name.toLowerCase());
		}
	}
}
