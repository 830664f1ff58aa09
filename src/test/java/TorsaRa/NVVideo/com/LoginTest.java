/*
 * Robolectric tests of logging in against DvrStandIn and RelayStandIn servers, started on loopback
 * ports in each test and stopped afterwards. logIn fills the login screen, presses login, then
 * idles the main looper until an alert shows or the login screen finishes, which it does on
 * success. The player is then built from the intent the login screen started. The helpers are
 * static because PlayerTest logs in the same way.
 */
package TorsaRa.NVVideo.com;

import static TorsaRa.NVVideo.com.Screens.alert;
import static TorsaRa.NVVideo.com.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TableRow;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DvrStandIn;
import stubs.RelayStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Either may stay null when a test starts only one host; stopHosts skips those.
	 */
	private HttpServer dvr, relay;

	@After
	public void stopHosts() {
		for (HttpServer host : new HttpServer[] { dvr, relay })
			if (host != null)
				host.stop(0);
	}

	/** Logs in from the login screen as a person would, and waits for the player or an alert. */
	static TorsaRaActivity logIn(String port, String password) throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		type(login, R.id.editTextDomain, "localhost");
		// In relay mode the port field is disabled and shows the relay server, so the port
		// argument is skipped and may be null.
		if (login.findViewById(R.id.editTextPort).isEnabled())
			type(login, R.id.editTextPort, port);
		type(login, R.id.editTextPassword, password);
		login.findViewById(R.id.buttonLogin).performClick();
		Screens.idleUntil(() -> alert() != null || login.isFinishing());
		return login;
	}

	/** Relay mode through the relay stand-in; the app asks the relay for the DVR at port 8080. */
	static TorsaRaActivity logInThroughRelay(int relayPort) throws Exception {
		// Written before launch so that the login screen reads them at start: the relay port under
		// mrport, with relay mode on.
		RuntimeEnvironment.getApplication().getSharedPreferences(TorsaRaActivity._fileName, 0).edit()
				.putString("mrport", "" + relayPort).putBoolean("ismrmode", true).commit();
		return logIn(null, "1");
	}

	static int channelButtons(NVMobliePlayerPlayActivity player) {
		TableLayout panel = (TableLayout) player.findViewById(R.id.tableLayoutChnSelectPane);
		int count = 0;
		for (int i = 0; i < panel.getChildCount(); i++)
			count += ((TableRow) panel.getChildAt(i)).getChildCount();
		return count;
	}

	/**
	 * Port 0 lets the system pick a free port. The socket closes on return, so normally nothing
	 * listens there and a connection to it fails.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void directLoginOpensPlayerWithChannelButtons() throws Exception {
		// With port 0 the server gets a free port, which is read back from its address.
		dvr = DvrStandIn.start(0, "1", "1", 6);
		TorsaRaActivity login = logIn("" + dvr.getAddress().getPort(), "1");
		NVMobliePlayerPlayActivity player = Screens.next(login, NVMobliePlayerPlayActivity.class).get();
		assertEquals(6, channelButtons(player));
	}

	@Test
	public void failedLoginsShowTheAlertForTheirCause() throws Exception {
		dvr = DvrStandIn.start(0, "1", "1", 6);
		TorsaRaActivity login = logIn("" + dvr.getAddress().getPort(), "wrong");
		assertEquals(login.getString(R.string.Notice_Login_Fail_Mismatch), alert());
		// A server that answers with a mismatch and a port with no server at all must give
		// different alerts.
		login = logIn("" + freePort(), "1");
		assertEquals(login.getString(R.string.Notice_LoginFailed), alert());
	}

	@Test
	public void relayLoginOpensPlayerInRelayMode() throws Exception {
		// The DVR must sit on 8080, the port at which the app asks the relay for it.
		dvr = DvrStandIn.start(8080, "1", "1", 4);
		relay = RelayStandIn.start(0);
		TorsaRaActivity login = logInThroughRelay(relay.getAddress().getPort());
		NVMobliePlayerPlayActivity player = Screens.next(login, NVMobliePlayerPlayActivity.class).get();
		assertTrue(player.getIntent().getBooleanExtra("ismrmode", false));
		assertEquals(4, channelButtons(player));
	}

	/** surefire's argLine sends the fixed fallback addresses through a proxy at 127.0.0.1:8089. */
	@Test
	public void relayLoginFallsBackToTheNextAddressWhenTheRelayDoesNotAnswer() throws Exception {
		dvr = DvrStandIn.start(8080, "1", "1", 4);
		relay = RelayStandIn.start(8089);
		// The relay port the app is given does not answer; the RelayStandIn on 8089 takes the
		// fallback addresses, so the login still finishes into the player.
		TorsaRaActivity login = logInThroughRelay(freePort());
		assertTrue(login.isFinishing());
	}

	@Test
	public void relayLoginWithNoDvrBehindShowsDvrOffline() throws Exception {
		// With no DVR started, RelayStandIn's fetch fails and it answers login=no+failedCode=101,
		// which the screen shows as DVR offline.
		relay = RelayStandIn.start(0);
		TorsaRaActivity login = logInThroughRelay(relay.getAddress().getPort());
		assertEquals(login.getString(R.string.Notice_Login_DVR_OFFLINE), alert());
	}
}
