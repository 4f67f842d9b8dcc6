package neutron.standin;

/**
 * Test aid: starts the game-server stand-in with the given users marked paid, so that a real
 * match can be played between two emulator windows. Arguments: PORT NAME:PASSWORD ...
 */
public final class PaidServer {

	private PaidServer() {
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer();
		server.start(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] user = args[i].split(":", 2);
			Users.paid(server, user[0], user[1]);
		}
		System.out.println("Game server stand-in on 127.0.0.1:" + server.port() + ", paid users marked");
	}
}
