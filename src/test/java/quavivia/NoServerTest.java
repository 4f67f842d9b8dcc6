/*
 * Points the phone at a port where nothing listens and waits for the set-up error dialog 101 once
 * the login tries run out. It then starts a server on that port and checks that a new login
 * succeeds.
 */
package quavivia;

import static org.junit.Assert.assertSame;

import java.net.ServerSocket;

import neutron.standin.GameServer;
import neutron.standin.Users;

import org.junit.Test;

public class NoServerTest {

	@Test
	public void withNoServerTheClientGivesUpWithTheSetUpErrorDialog() throws Exception {
		// Opening and closing a ServerSocket on port 0 gives a port that was free just before.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Phone.start("Vf-User", "test", "Vf-DL-URL", "http://127.0.0.1:" + port, "Vf-DL-PATH", "/router");
		Phone.press(Phone.FIRE);
		Phone.fillForm("Anna", "secret");
		// three tries of 25 s each
		long end = System.currentTimeMillis() + 100000;
		while (!(Phone.screen() != null && Phone.status() == 3 && Phone.get("currentDialog").equals(101))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no set-up error dialog");
			}
			Thread.sleep(200);
		}
		Phone.press(Phone.FIRE);
		Phone.waitForStatus(0);
		assertSame(Phone.get("MAIN_MENU_ITEMS"), Phone.get("menuItems"));

		// once the server is up, the next login goes out
		GameServer server = new GameServer();
		server.start(port);
		Users.paid(server, "Anna", "pw");
		MatchTest.login();
	}
}
