/*
 * Robolectric tests of the player screen. Each test logs in through LoginTest.logIn to a
 * DvrStandIn server, or through a RelayStandIn, and builds the player from the intent the login
 * started. Frames reach the screen only while the main looper idles, so the tests wait with
 * Screens.idleUntil until the picture is 352 wide. Every player made by player() is recorded and
 * stopped after the test, before the hosts are shut. The tests cover quality steps, full screen,
 * going back to login, and the notification that reopens the last screen.
 */
package TorsaRa.NVVideo.com;

import static TorsaRa.NVVideo.com.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.DvrStandIn;
import stubs.RelayStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private HttpServer dvr, relay;
	/**
	 * Filled by player(); stopPlayersAndHosts presses Stop on each one before the hosts are
	 * stopped.
	 */
	private final List<NVMobliePlayerPlayActivity> players = new ArrayList<NVMobliePlayerPlayActivity>();

	@After
	public void stopPlayersAndHosts() {
		for (NVMobliePlayerPlayActivity player : players)
			player.findViewById(R.id.buttonStop).performClick();
		for (HttpServer host : new HttpServer[] { dvr, relay })
			if (host != null)
				host.stop(0);
	}

	private ActivityController<NVMobliePlayerPlayActivity> player(Intent intent) {
		// setup() runs create, start and resume, so the screen is live and its buttons work at
		// once.
		ActivityController<NVMobliePlayerPlayActivity> player = Robolectric.buildActivity(
				NVMobliePlayerPlayActivity.class, intent).setup();
		players.add(player.get());
		return player;
	}

	private ActivityController<NVMobliePlayerPlayActivity> loggedIn() throws Exception {
		return loggedIn("1", 6);
	}

	/** Logs in directly to a DVR stand-in with that password and channel count and returns the player it opens. */
	private ActivityController<NVMobliePlayerPlayActivity> loggedIn(String password, int chnCount) throws Exception {
		dvr = DvrStandIn.start(0, "1", password, chnCount);
		TorsaRaActivity login = LoginTest.logIn("" + dvr.getAddress().getPort(), password);
		// Robolectric only records the intent the login screen started, so the player is built
		// from that intent here.
		return player(shadowOf(login).getNextStartedActivity());
	}

	private static View channelButton(NVMobliePlayerPlayActivity player, int chn) {
		TableLayout panel = (TableLayout) player.findViewById(R.id.tableLayoutChnSelectPane);
		// Buttons sit four to a row: channel 6 is in row (6-1)/4 = 1, column (6-1)%4 = 1, the
		// second button of the second row.
		return ((TableRow) panel.getChildAt((chn - 1) / 4)).getChildAt((chn - 1) % 4);
	}

	private static Bitmap picture(NVMobliePlayerPlayActivity player) {
		return ((BitmapDrawable) ((ImageView) player.findViewById(R.id.imageViewShowArea)).getDrawable()).getBitmap();
	}

	/** Waits for a 352x288 frame from the DVR stand-in; the face picture is 176x144. */
	private static void awaitFrame(NVMobliePlayerPlayActivity player) throws Exception {
		// A width of 352 marks a frame from the server; the face picture shown before any frame
		// and after Stop is 176 wide.
		Screens.idleUntil(() -> picture(player).getWidth() == 352);
	}

	private static void play(NVMobliePlayerPlayActivity player, int chn) throws Exception {
		channelButton(player, chn).performClick();
		awaitFrame(player);
	}

	private static int backgroundRes(View button) {
		// Gives the drawable resource the background was inflated from, which tells the selected
		// style from the plain one.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static void tap(View view, long downTime) {
		// Sends only ACTION_DOWN at (5, 5), with the same down and event time; two such downs
		// close in time count as a double tap here.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void channelButtonPlaysFramesNamesChannelAndHighlightsIt() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		play(player, 2);
		assertEquals(player.getString(R.string.Str_PlayingChn) + " 2", text(player, R.id.textViewTop));
		assertEquals(R.drawable.chn_selected_button_style, backgroundRes(channelButton(player, 2)));
		play(player, 3);
		assertEquals(R.drawable.chn_button_style, backgroundRes(channelButton(player, 2)));
		assertEquals(R.drawable.chn_selected_button_style, backgroundRes(channelButton(player, 3)));
	}

	@Test
	public void passwordWithSignsLogsInAndPlays() throws Exception {
		// DvrStandIn splits fields on '+' and percent-decodes their values, so this plays only if
		// the app encodes the @, + and # of the password.
		play(loggedIn("p@ss+word #1", 6).get(), 1);
	}

	@Test
	public void channelsAbove32Play() throws Exception {
		// Channel 33 of 40 sits in row (33-1)/4 = 8, column 0.
		play(loggedIn("1", 40).get(), 33);
	}

	@Test
	public void qualityMovesByTenWithin20And100AndIsSent() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		play(player, 1);
		// Quality starts at 60, as the one step to 70 in the notification test shows. Five steps
		// give 70, 80, 90, 100, and then stay at 100.
		for (int i = 0; i < 5; i++)
			player.findViewById(R.id.buttonQualityInc).performClick();
		assertEquals("100", text(player, R.id.editTextQuanlity));
		// DvrStandIn prints each request URI to System.out, so stdout is captured to read what the
		// player sent, and restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream dvrLog = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dvrLog, true));
		try {
			// From 100, eight steps reach 20 and the ninth stays there.
			for (int i = 0; i < 9; i++)
				player.findViewById(R.id.buttonQualityDes).performClick();
			assertEquals("20", text(player, R.id.editTextQuanlity));
			// Passes once a play request carries quality=20, which shows the new value is sent and
			// not only shown.
			Screens.idleUntil(() -> dvrLog.toString().contains("chn=1+usr=1+pwd=1+ptz=null+quality=20"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void stopShowsFacePictureAndSelectToPlay() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		play(player, 1);
		player.findViewById(R.id.buttonStop).performClick();
		assertEquals(176, picture(player).getWidth());
		assertEquals(player.getString(R.string.Str_Select_To_Play), text(player, R.id.textViewTop));
	}

	@Test
	public void doubleTapTogglesRotatedFullScreen() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		play(player, 1);
		View picture = player.findViewById(R.id.imageViewShowArea);
		// Taps 300 ms apart make a double tap. The second pair starts 700 ms after the first pair
		// ends, so it counts as a new double tap.
		long t = SystemClock.uptimeMillis() + 1000;
		tap(picture, t);
		tap(picture, t + 300);
		int[] panels = { R.id.textViewTop, R.id.scrollViewChnSelectPanel, R.id.linearLayoutBottomBar };
		for (int panel : panels)
			assertEquals(View.GONE, player.findViewById(panel).getVisibility());
		// In full screen the picture is scaled to the display height.
		assertEquals(player.getResources().getDisplayMetrics().heightPixels, picture(player).getHeight());
		tap(picture, t + 1000);
		tap(picture, t + 1300);
		for (int panel : panels)
			assertEquals(View.VISIBLE, player.findViewById(panel).getVisibility());
	}

	/** Native graphics, as on a device: Robolectric's legacy decoder makes a picture of any bytes. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void doubleTapAfterAnAnswerThatIsNoPictureZoomsTheLastPicture() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		play(player, 1);
		AtomicInteger answers = new AtomicInteger();
		// The handler is swapped for one whose every answer is the text play=no, so channel 2
		// never yields a picture and the last frame of channel 1 is the one left to zoom.
		dvr.removeContext("/");
		dvr.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("play=no".getBytes());
			exchange.close();
			answers.incrementAndGet();
		});
		channelButton(player, 2).performClick();
		// More than two answers shows the player kept asking after getting no picture.
		Screens.idleUntil(() -> answers.get() > 2);
		Screens.idleUntil(() -> true); // hands the last answer to the screen
		View picture = player.findViewById(R.id.imageViewShowArea);
		long t = SystemClock.uptimeMillis() + 1000;
		tap(picture, t);
		tap(picture, t + 300);
		assertEquals(View.GONE, player.findViewById(R.id.textViewTop).getVisibility());
	}

	@Test
	public void leavingThePlayerForGoodEndsItsPolling() throws Exception {
		ActivityController<NVMobliePlayerPlayActivity> player = loggedIn();
		play(player.get(), 1);
		// Destroying the player must end its ImageGetterThread; idleUntil fails the test if one
		// still runs after 20 seconds.
		player.pause().stop().destroy();
		Screens.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getSimpleName().equals("ImageGetterThread")));
	}

	@Test
	public void backButtonAndBackKeyReturnToLoginWithEntries() throws Exception {
		NVMobliePlayerPlayActivity player = loggedIn().get();
		Intent playerIntent = player.getIntent();
		play(player, 1);
		player.findViewById(R.id.buttonBackToLogin).performClick();
		// A second player from the same intent checks the BACK key, since the first player is
		// already finishing.
		NVMobliePlayerPlayActivity second = player(playerIntent).get();
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both ways must finish the player and start the login screen with the entries used to log
		// in, including the server's own port.
		for (NVMobliePlayerPlayActivity from : new NVMobliePlayerPlayActivity[] { player, second }) {
			assertTrue(from.isFinishing());
			TorsaRaActivity login = Screens.next(from, TorsaRaActivity.class).get();
			assertEquals("localhost", text(login, R.id.editTextDomain));
			assertEquals("" + dvr.getAddress().getPort(), text(login, R.id.editTextPort));
			assertEquals("1", text(login, R.id.editTextUsername));
			assertEquals("1", text(login, R.id.editTextPassword));
		}
	}

	private static Intent notificationIntent() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app posts its notification with id 257; its content intent is the one a tap would
		// send.
		return shadowOf(shadowOf(manager).getNotification(257).contentIntent).getSavedIntent();
	}

	@Test
	public void notificationReopensLoginScreenOrSamePlay() throws Exception {
		ActivityController<TorsaRaActivity> login = Screens.launch();
		Screens.type(login.get(), R.id.editTextDomain, "cam.example");
		// Pause and stop stand for leaving the app; the notification intent must bring back the
		// login screen with the typed domain kept.
		login.pause().stop();
		TorsaRaActivity reopened = Robolectric.buildActivity(TorsaRaActivity.class, notificationIntent()).setup().get();
		assertEquals("cam.example", text(reopened, R.id.editTextDomain));

		ActivityController<NVMobliePlayerPlayActivity> player = loggedIn();
		play(player.get(), 2);
		// One step up from 60 gives 70, which must survive the reopen together with channel 2.
		player.get().findViewById(R.id.buttonQualityInc).performClick();
		player.pause().stop();
		NVMobliePlayerPlayActivity restored = player(notificationIntent()).get();
		// The restored player plays on its own; no channel button is pressed.
		awaitFrame(restored);
		assertEquals(player.get().getString(R.string.Str_PlayingChn) + " 2", text(restored, R.id.textViewTop));
		assertEquals("70", text(restored, R.id.editTextQuanlity));
	}

	@Test
	public void notificationRestoresLastChannelInRelayMode() throws Exception {
		// Relay mode with the DVR on 8080 behind the relay; channel 4 is the last of the four.
		dvr = DvrStandIn.start(8080, "1", "1", 4);
		relay = RelayStandIn.start(0);
		TorsaRaActivity login = LoginTest.logInThroughRelay(relay.getAddress().getPort());
		ActivityController<NVMobliePlayerPlayActivity> player = player(shadowOf(login).getNextStartedActivity());
		play(player.get(), 4);
		player.pause().stop();
		awaitFrame(player(notificationIntent()).get());
	}
}
