/*
 * Robolectric tests of the login screen alone, each launched through Screens.launch past the
 * splash: the first-run entries, the alert for each empty field, the relay-mode checkbox that
 * swaps the port field, and the close dialog on BACK. The last test also checks that entries
 * stored with writeLoginInfo fill a later launch.
 */
package TorsaRa.NVVideo.com;

import static TorsaRa.NVVideo.com.Screens.alert;
import static TorsaRa.NVVideo.com.Screens.text;
import static TorsaRa.NVVideo.com.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	@Test
	public void startShowsSplashThenLoginScreenWithFirstRunSettings() throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		// These first-run values come from the app's defaults, since Robolectric gives each test
		// fresh, empty preferences.
		assertEquals("camera-host.example", text(login, R.id.editTextDomain));
		assertEquals(login.getString(R.string.Str_Port), text(login, R.id.textViewPort));
		assertEquals("8080", text(login, R.id.editTextPort));
		assertEquals("1", text(login, R.id.editTextUsername));
		assertEquals("1", text(login, R.id.editTextPassword));
		assertFalse(((CheckBox) login.findViewById(R.id.checkBoxUserMRMode)).isChecked());
	}

	@Test
	public void eachEmptyFieldShowsItsOwnAlert() throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		int[][] fieldAndAlert = { { R.id.editTextDomain, R.string.Notice_DomainIsNULL },
				{ R.id.editTextPort, R.string.Notice_PortIsNULL },
				{ R.id.editTextUsername, R.string.Notice_UsernameIsNULL },
				{ R.id.editTextPassword, R.string.Notice_PasswordIsNULL } };
		// Each pass empties one field, reads its alert and puts the entry back, so exactly one
		// field is empty in every pass and the alert can only name that one.
		for (int[] c : fieldAndAlert) {
			String entry = text(login, c[0]);
			type(login, c[0], "");
			login.findViewById(R.id.buttonLogin).performClick();
			assertEquals(login.getString(c[1]), alert());
			type(login, c[0], entry);
		}
		// With relay mode on, the port field holds the relay server, so emptying it gives the
		// relay-server alert instead of the port alert.
		login.findViewById(R.id.checkBoxUserMRMode).performClick();
		type(login, R.id.editTextPort, "");
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(login.getString(R.string.Notice_MRServerIsNULL), alert());
	}

	@Test
	public void relayModeSwitchSwapsPortForRelayServerAndBack() throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		// A port other than the default 8080 shows that switching back restores the typed value,
		// not the first-run one.
		type(login, R.id.editTextPort, "8123");
		login.findViewById(R.id.checkBoxUserMRMode).performClick();
		assertEquals(login.getString(R.string.Str_MRServer), text(login, R.id.textViewPort));
		// relay.example is never typed here; it is the first-run relay server that relay mode
		// swaps in.
		assertEquals("relay.example", text(login, R.id.editTextPort));
		assertFalse(login.findViewById(R.id.editTextPort).isEnabled());
		login.findViewById(R.id.checkBoxUserMRMode).performClick();
		assertEquals(login.getString(R.string.Str_Port), text(login, R.id.textViewPort));
		assertEquals("8123", text(login, R.id.editTextPort));
		assertTrue(login.findViewById(R.id.editTextPort).isEnabled());
	}

	@Test
	public void backAsksToCloseCancelKeepsAppAndSavedEntriesComeBack() throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		for (int i = 0; i < 2; i++) {
			// After Cancel a second BACK asks again; were Cancel broken, it would end the JVM.
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(login.getString(R.string.Str_Notic_Close_APP), shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling the main looper lets the dismiss, and any finish that Cancel might post, run
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing() || login.isFinishing());
		}

		LoginInfo saved = new LoginInfo();
		saved.setServer("dvr.example");
		saved.setPort("9000");
		saved.setUsername("admin");
		saved.setPassword("secret");
		saved.setMrServer("relay.example");
		saved.setMrPort("8089");
		saved.setMRMode(true);
		// The entries are written through the activity and read by a fresh launch. Because relay
		// mode is saved on, the port field shows the saved relay server, and one click on the
		// checkbox shows the saved port 9000.
		login.writeLoginInfo(saved);
		TorsaRaActivity next = Screens.launch().get();
		assertEquals("dvr.example", text(next, R.id.editTextDomain));
		assertEquals("relay.example", text(next, R.id.editTextPort));
		assertEquals("admin", text(next, R.id.editTextUsername));
		assertEquals("secret", text(next, R.id.editTextPassword));
		next.findViewById(R.id.checkBoxUserMRMode).performClick();
		assertEquals("9000", text(next, R.id.editTextPort));
	}
}
