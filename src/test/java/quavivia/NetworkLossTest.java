/*
 * Stops and restarts a local GameServer on one fixed port around the logged-in phone's requests.
 * Each lost request must end in dialog 102; resuming sends it again, and cancelling leads back to
 * the main menu, after which a new login still goes out.
 */
package quavivia;

import neutron.standin.GameServer;
import neutron.standin.Users;

import org.junit.Test;

public class NetworkLossTest {

	/** The client gives up after three tries of 25 s each. */
	static void lossDialog() throws Exception {
		// Three tries of 25 s take 75 s, so 100 s leaves some margin.
		long end = System.currentTimeMillis() + 100000;
		while (!(Phone.screen() != null && Phone.status() == 3 && Phone.get("currentDialog").equals(102))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no network-loss dialog");
			}
			Thread.sleep(200);
		}
	}

	@Test
	public void aLostNetworkOffersToResumeOrToCancel() throws Exception {
		GameServer server = new GameServer();
		server.start(0);
		int port = server.port();
		Users.paid(server, "Anna", "pw");
		Phone.start("Vf-User", "test", "Vf-DL-URL", "http://127.0.0.1:" + port, "Vf-DL-PATH", "/router");
		MatchTest.login();

		server.stop();
		Phone.press(Phone.DOWN, Phone.FIRE);
		lossDialog();
		// The restart reuses the port, so the phone's configured URL reaches the server again when
		// FIRE resumes.
		server.start(port);
		Phone.press(Phone.FIRE);
		Phone.dialog(7);

		server.stop();
		Phone.press(Phone.SOFT1);
		lossDialog();
		Phone.press(Phone.SOFT2);
		OnlineTest.waitForMenu("MAIN_MENU_ITEMS");

		// a login given up on lets the next login go out
		Phone.press(Phone.FIRE);
		Phone.choose(1);
		Phone.fillForm("Anna", "pw");
		lossDialog();
		Phone.press(Phone.SOFT2);
		OnlineTest.waitForMenu("MAIN_MENU_ITEMS");
		server.start(port);
		MatchTest.login();
	}
}
