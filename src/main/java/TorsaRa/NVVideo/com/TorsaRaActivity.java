/*
 * Runs the login screen of a video-viewing client: it shows a splash layout, then a form for
 * server, port, username and password, with a checkbox that switches between a direct login and a
 * login through a relay server. On Login the form is checked, and a worker thread sends an HTTP
 * login request with retries and fallback relay addresses. The worker posts the outcome to
 * LoginHandler on the UI thread, which either opens NVMobliePlayerPlayActivity with the
 * credentials and channel count or shows an alert. Form values go to SharedPreferences when the
 * user confirms exit, and into a notification when the screen stops, so tapping it reopens the
 * filled form. Fields such as mLoginID, mMRServer and mPort are shared between the UI thread and
 * the worker thread.
 */
package TorsaRa.NVVideo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Acts as the click listener for the Login button itself, so onClick below handles that button.
 */
public class TorsaRaActivity extends Activity implements OnClickListener {

	/**
	 * Created on the UI thread in onCreate, so messages from the splash timer and login worker
	 * threads are handled on the UI thread by LoginHandler.
	 */
	private Handler mHandler;
	private RelativeLayout mLayout;
	private ProgressDialog mProgressDialog;
	/**
	 * mServer, mUsername and mPassword are filled only when Login passes validation, and are what
	 * the player activity receives on success.
	 */
	private String mServer;
	/**
	 * Direct-mode port. In relay mode the shared port field shows the relay domain instead, so the
	 * typed port is parked here and restored when relay mode is switched off.
	 */
	private String mPort;
	private String mUsername;
	private String mPassword;
	/**
	 * Channel count parsed from the max_ch value of a successful reply; 0 when that text is not a
	 * number.
	 */
	private int mChnCount;
	/**
	 * Relay server host. It starts as the relay domain and is overwritten during login by the
	 * resolved address or a fallback IP.
	 */
	private String mMRServer = VNNSERVER_DOMAINNAME;
	private String mMRPort = _DEFAULT_MR_PORT;
	/**
	 * True when logging in through the relay; decides the label and input type of the shared port
	 * field and which request URL is built.
	 */
	private boolean mIsMRMode = false;
	/**
	 * When true, onStop posts a notification that reopens the form. It is cleared after the first
	 * stop, before an intentional exit and before the move to the player, so at most one is posted
	 * per activity instance.
	 */
	private boolean mNotifyOnStop = true;
	/**
	 * Login generation counter. A worker thread keeps the value it saw at start, and stops
	 * retrying and drops its result once this changes, which happens on each Login press and each
	 * progress dialog dismissal.
	 */
	private int mLoginID = 0;
	private String mLoginRequest;
	/**
	 * Number of Back presses since the exit dialog was last cancelled; 1 means the dialog has
	 * already been shown.
	 */
	private long mBackClick = 0;
	/**
	 * SharedPreferences name used by readLoginInfo and writeLoginInfo.
	 */
	public static final String _fileName = "systemConfig.xml";
	/**
	 * Used both as the notification id and the PendingIntent request code, so a newer notification
	 * replaces the older one.
	 */
	private static final int notificationID = 257;
	/**
	 * Second fallback relay address, tried after VNNSERVER_IPADDR.
	 */
	public static final String VNNSERVER1_IPADDR = "203.0.113.21";
	public static final String VNNSERVER_IPADDR = "203.0.113.20";
	public static final String VNNSERVER_DOMAINNAME = "relay.example";
	public static final String _DEFAULT_MR_PORT = "8089";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press asks for confirmation, and a press while mBackClick is 1 ends the
		// process at once without saving. Cancel is the only path that resets the counter, so if
		// the dialog is closed any other way, the next Back press exits immediately.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBackClick == 1) {
				mNotifyOnStop = false;
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {

				mBackClick++;
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Str_Notic_Close_APP))
						.setPositiveButton(getString(R.string.Alert_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The shared field holds the relay server in relay mode
										// and the port otherwise, so it is read into the matching
										// field before saving.
										if (mIsMRMode)
											mMRServer = ((EditText) findViewById(R.id.editTextPort))
													.getText().toString();
										else
											mPort = ((EditText) findViewById(R.id.editTextPort))
													.getText().toString();
										String server = ((EditText) findViewById(R.id.editTextDomain))
												.getText().toString();
										String username = ((EditText) findViewById(R.id.editTextUsername))
												.getText().toString();
										String password = ((EditText) findViewById(R.id.editTextPassword))
												.getText().toString();
										LoginInfo loginInfo = new LoginInfo();
										loginInfo.setServer(server);
										loginInfo.setPort(mPort);
										loginInfo.setUsername(username);
										loginInfo.setPassword(password);
										loginInfo.setMrServer(mMRServer);
										loginInfo.setMrPort(mMRPort);
										loginInfo.setMRMode(mIsMRMode);
										// Written before the process is killed; commit is
										// synchronous, so the values reach storage first and
										// readLoginInfo can refill the form on the next launch.
										writeLoginInfo(loginInfo);
										// Keeps onStop, if it is reached, from posting a reopen
										// notification as the process ends.
										mNotifyOnStop = false;
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										System.exit(0);
									}
								})
						.setNegativeButton(getString(R.string.Alert_Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mBackClick = 0;
									}
								}).show();
			}
		}
		return false;
	}

	@Override
	public void onStop() {
		// Packs the current form into the notification's intent with LoginFaceShow set, so tapping
		// it goes straight to the filled form in onCreate instead of the splash.
		if (mNotifyOnStop) {
			NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());
			// Auto-cancel removes the notification once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(this, TorsaRaActivity.class);
			Bundle bundle = new Bundle();
			if (mIsMRMode)
				mMRServer = ((EditText) findViewById(R.id.editTextPort))
						.getText().toString();
			else
				mPort = ((EditText) findViewById(R.id.editTextPort)).getText()
						.toString();
			bundle.putBoolean("LoginFaceShow", true);
			bundle.putString("server", ((EditText) findViewById(R.id.editTextDomain))
					.getText().toString());
			bundle.putString("port", mPort);
			bundle.putString("username", ((EditText) findViewById(R.id.editTextUsername))
					.getText().toString());
			bundle.putString("password", ((EditText) findViewById(R.id.editTextPassword))
					.getText().toString());
			bundle.putString("mrserver", mMRServer);
			bundle.putString("mrport", mMRPort);
			bundle.putBoolean("ismrmode", mIsMRMode);
			intent.putExtras(bundle);
			// With CLEAR_TOP and no SINGLE_TOP, an existing instance is finished and a new one
			// created, so the extras arrive through onCreate.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under the
			// same request code, so the newest form values are used.
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					notificationID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this,
					getString(R.string.app_name),
					getString(R.string.Notification_To_Login),
					contentIntent);
			notiManager.notify(notificationID, notification);
		}
		// Cleared after every stop, so later stops post nothing.
		mNotifyOnStop = false;
		super.onStop();
	}

	/**
	 * Shows msg in a one-button dialog; OK only sets the activity result, after which the dialog
	 * closes.
	 */
	private void ShowAlert(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.Alert_Title)).setMessage(msg)
				.setPositiveButton(getString(R.string.Alert_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
							}
						}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The notification intent built in onStop sets LoginFaceShow. With it, the form is rebuilt
		// from the extras right away rather than after the splash delay.
		if (bundle != null && bundle.getBoolean("LoginFaceShow")) {
			setContentView(R.layout.loginlayout);
			mHandler = new LoginHandler();
			mLayout = (RelativeLayout) findViewById(R.id.layoutlogin);
			mMRServer = bundle.getString("mrserver");
			mMRPort = bundle.getString("mrport");
			mIsMRMode = bundle.getBoolean("ismrmode");
			mPort = bundle.getString("port");
			// Relay mode shows the relay domain in the port field, read-only; direct mode shows
			// the saved port as an editable number.
			if (mIsMRMode) {
				((TextView) findViewById(R.id.textViewPort))
						.setText(R.string.Str_MRServer);
				EditText edMRServer = (EditText) findViewById(R.id.editTextPort);
				edMRServer.setInputType(InputType.TYPE_CLASS_TEXT);
				edMRServer.setEnabled(false);
				edMRServer.setText(VNNSERVER_DOMAINNAME);
			} else {
				((TextView) findViewById(R.id.textViewPort))
						.setText(R.string.Str_Port);
				EditText edPort = (EditText) findViewById(R.id.editTextPort);
				edPort.setInputType(InputType.TYPE_CLASS_NUMBER);
				edPort.setEnabled(true);
				edPort.setText(mPort);
			}

			((EditText) findViewById(R.id.editTextDomain))
					.setText(bundle.getString("server"));
			((EditText) findViewById(R.id.editTextUsername))
					.setText(bundle.getString("username"));
			((EditText) findViewById(R.id.editTextPassword))
					.setText(bundle.getString("password"));

			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxUserMRMode);
			checkBox.setChecked(mIsMRMode);
			// Switching into relay mode parks the typed port in mPort before the field is
			// overwritten with the relay domain; switching back restores it.
			checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mIsMRMode = isChecked;
					if (mIsMRMode) {
						((TextView) findViewById(R.id.textViewPort))
								.setText(R.string.Str_MRServer);
						EditText edMRServer = (EditText) findViewById(R.id.editTextPort);
						mPort = edMRServer.getText().toString();
						edMRServer.setInputType(InputType.TYPE_CLASS_TEXT);
						edMRServer.setEnabled(false);
						edMRServer.setText(VNNSERVER_DOMAINNAME);
					} else {
						((TextView) findViewById(R.id.textViewPort))
								.setText(R.string.Str_Port);
						EditText edPort = (EditText) findViewById(R.id.editTextPort);
						edPort.setEnabled(true);
						edPort.setInputType(InputType.TYPE_CLASS_NUMBER);
						edPort.setText(mPort);
					}

				}
			});
			// Touching the background hides the soft keyboard; returning false lets the touch
			// event continue on.
			mLayout.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}

			});

			Button btnLogin = (Button) findViewById(R.id.buttonLogin);
			btnLogin.setOnClickListener(this);
			// Dismissing the progress dialog, by LoginHandler or by the user, bumps mLoginID and
			// re-enables the layout. Any running login thread then stops and drops its result.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getString(R.string.str_Logining));
			mProgressDialog.setOnDismissListener(new OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					mLoginID++;
					mLayout.setEnabled(true);
				}
			});
		} else {
			// Without the flag, the splash layout shows for about two seconds. The thread then
			// posts a LoginFaceShow message, and LoginHandler builds the form from saved
			// preferences.
			setContentView(R.layout.main);
			mHandler = new LoginHandler();
			new Thread(new Runnable() {

				public void run() {
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("LoginFaceShow", true);
					msg.setData(data);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// Sent in finally, so the form still appears if the sleep is interrupted.
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLogin:
			EditText etServer = (EditText) findViewById(R.id.editTextDomain);
			EditText etPort = (EditText) findViewById(R.id.editTextPort);
			EditText etUsername = (EditText) findViewById(R.id.editTextUsername);
			EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
			// Checks run in the order server, port or relay server, username, password, and only
			// the first empty one is cleared and reported. The password check does not trim, so a
			// password of spaces passes here, yet it is stored trimmed below.
			if (TextUtils.isEmpty(etServer.getText().toString().trim())) {
				etServer.setText("");
				ShowAlert(getString(R.string.Notice_DomainIsNULL));
			} else if (TextUtils.isEmpty(etPort.getText().toString().trim())) {
				etPort.setText("");
				if (mIsMRMode)
					ShowAlert(getString(R.string.Notice_MRServerIsNULL));
				else
					ShowAlert(getString(R.string.Notice_PortIsNULL));
			} else if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
				etUsername.setText("");
				ShowAlert(getString(R.string.Notice_UsernameIsNULL));
			} else if (TextUtils.isEmpty(etPassword.getText().toString())) {
				etPassword.setText("");
				ShowAlert(getString(R.string.Notice_PasswordIsNULL));
			} else {
				mServer = etServer.getText().toString().trim();
				mUsername = etUsername.getText().toString().trim();
				mPassword = etPassword.getText().toString().trim();
				if (mIsMRMode)
					mMRServer = etPort.getText().toString().trim();
				else
					mPort = etPort.getText().toString().trim();
				// Disables the layout and raises the generation before the worker starts, so the
				// new thread captures this attempt's id.
				mLayout.setEnabled(false);
				mProgressDialog.show();
				mLoginID++;
				new Thread(new Runnable() {

					public void run() {
						Bundle data = new Bundle();
						Message msg = new Message();
						// Snapshot of the generation; a mismatch later means this attempt was
						// superseded or cancelled.
						int loginID = mLoginID;
						int loginIndex = 0;
						// In relay mode the relay domain is resolved first. If that fails, the
						// first fallback IP is used and loginIndex starts at 1, so only the second
						// fallback remains.
						if (mIsMRMode) {
							try {
								InetAddress inetAddr = InetAddress.getByName(VNNSERVER_DOMAINNAME);
								mMRServer = inetAddr.getHostAddress();
								System.out.println("InetAddress OK: " + mMRServer);
							} catch (UnknownHostException e) {
								System.out.println("InetAddress fail: ");
								mMRServer = VNNSERVER_IPADDR;
								loginIndex = 1;
							}
							// The relay request passes the typed server as ip with the device port
							// fixed at 8080, so mPort is not part of this URL. The username, after
							// the fixed prefix, and the password are URL-encoded.
							mLoginRequest = "http://" + mMRServer + ":"
									+ mMRPort + "/login?ip=" + mServer
									+ "+port="
									+ 8080
									+ "+usr=_PhoneLogin_Prefix_201111181758_"
									+ Uri.encode(mUsername) + "+pwd=" + Uri.encode(mPassword);
						} else {
							// The direct request goes to the typed server and port.
							mLoginRequest = "http://" + mServer + ":" + mPort
									+ "/login?phone=1+usr=" + Uri.encode(mUsername)
									+ "+pwd=" + Uri.encode(mPassword);
						}
						// Allows at most three tries per address, ending early when mLoginID
						// changes. Each failure other than a login=no reply moves to the next
						// fallback and sets i to 0, so the loop increment gives the new address
						// tries 1 and 2. Example, direct mode with the server down: try 0 fails
						// and loginIndex becomes 1; try 1 fails and loginIndex becomes 2; then
						// tries 1 and 2 take the loginIndex>=2 branch, and at i equal to 2 the
						// failure is recorded, four requests in all. In direct mode the URL never
						// changes.
						for (int i = 0; i < 3 && loginID == mLoginID; i++) {
							String requestResult = request(mLoginRequest).trim();
							if (requestResult.startsWith("login=ok")) {
								data.putInt("loginResult", TorsaRaDefine.LOGIN_RESULT_OK);
								// The text after the login=ok+max_ch= prefix is taken as the
								// channel count; for example, login=ok+max_ch=16 gives 16.
								final String strChnCount = requestResult.substring("login=ok+max_ch=".length());
								try {
									mChnCount = Integer.parseInt(strChnCount);
								} catch (Exception e) {
									mChnCount = 0;
								}
								break;
							} else if (requestResult.startsWith("login=no")
									|| loginIndex >= 2) {
								if (i == 2) {
									data.putInt("loginResult", TorsaRaDefine.LOGIN_RESULT_FAILED);
									data.putString("FailedMsg", requestResult);
								}
								continue;
							}
							// On a connection failure, switch to the next fallback relay address and restart the retries
							loginIndex++;
							if (loginIndex == 1) {
								
								System.out.println("loginIndex");
								mMRServer = VNNSERVER_IPADDR;
								i = 0;
							}
							else if (loginIndex == 2) {

								System.out.println("loginIndex 2");
								mMRServer = VNNSERVER1_IPADDR;
								i = 0;
							}
							else
								break;
							if (mIsMRMode)
								mLoginRequest = mLoginRequest.replaceFirst("^http://[^:/]+", "http://" + mMRServer);
						}
						// A superseded or cancelled attempt sends nothing, so LoginHandler never
						// sees a stale result.
						if (loginID == mLoginID) {
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Sends a GET to requestStr and returns the whole body with line breaks removed, or a
	 * login=failed+msg= string. That is msg=unkown for a malformed URL or an empty body,
	 * msg=Timeout on a socket timeout, and msg=IOException for other I/O errors; the caller
	 * matches on these prefixes.
	 */
	private String request(String requestStr) {
		URL url;
		String result = "login=failed+msg=unkown";
		// Logs the request with the pwd value, up to the next + or &, replaced by asterisks.
		System.out.println("requestStr = " + requestStr.replaceAll("pwd=[^+&]*", "pwd=***"));
		try {
			url = new URL(requestStr);
		} catch (MalformedURLException e) {
			return result;
		}
		String resultData = "";
		HttpURLConnection urlConn = null;
		InputStreamReader in = null;
		try {
			System.out.println("test2");
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDefaultUseCaches(false); 
			// Each try waits at most five seconds to connect and five seconds per read before a
			// SocketTimeoutException.
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			System.out.println("test3");
			InputStream ins = urlConn.getInputStream();
			System.out.println("test31");
			in = new InputStreamReader(ins);
			System.out.println("test4");
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while (((inputLine = buffer.readLine()) != null)) {
				resultData += inputLine;
			}
			if (resultData != null && !resultData.equals("")) {
				result = resultData;
			}
		} catch (SocketTimeoutException e) {
			result = "login=failed+msg=Timeout";
			System.out.println("SocketTimeoutException");
		} catch (ProtocolException e) {
			result = "login=failed+msg=IOException";
			System.out.println("ProtocolException");
		} catch (IOException e) {
			result = "login=failed+msg=IOException";
			System.out.println("IOException");
		} finally {
			// Closing the reader and disconnecting run on every path, including errors.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return result;
	}

	/**
	 * When no view has focus, getCurrentFocus returns null, and the resulting exception is caught
	 * and ignored, leaving the keyboard as it is.
	 */
	private void hideKeyboard() {
		InputMethodManager keyboardimm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			keyboardimm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the saved form values, or the listed defaults for keys never written, such as direct
	 * mode on port 8080.
	 */
	public LoginInfo readLoginInfo() {
		LoginInfo loginInfo = new LoginInfo();
		SharedPreferences prefs = this
				.getSharedPreferences(_fileName, MODE_PRIVATE);
		loginInfo.setServer(prefs.getString("server", "camera-host.example"));
		loginInfo.setPort(prefs.getString("port", "8080"));
		loginInfo.setUsername(prefs.getString("username", "1"));
		loginInfo.setPassword(prefs.getString("password", "1"));
		loginInfo.setMrServer(prefs.getString("mrserver", VNNSERVER_DOMAINNAME));
		loginInfo.setMrPort(prefs.getString("mrport", _DEFAULT_MR_PORT));
		loginInfo.setMRMode(prefs.getBoolean("ismrmode", false));
		return loginInfo;
	}

	/**
	 * Writes all seven form values with a synchronous commit; returns true whatever commit
	 * reports.
	 */
	public boolean writeLoginInfo(LoginInfo loginInfo) {
		SharedPreferences prefs = this
				.getSharedPreferences(_fileName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("server", loginInfo.getServer());
		editor.putString("port", loginInfo.getPort());
		editor.putString("username", loginInfo.getUsername());
		editor.putString("password", loginInfo.getPassword());
		editor.putString("mrserver", loginInfo.getMrServer());
		editor.putString("mrport", loginInfo.getMrPort());
		editor.putBoolean("ismrmode", loginInfo.isMRMode());
		editor.commit();
		return true;
	}

	/**
	 * Handles two kinds of message on the UI thread: a LoginFaceShow message from the splash
	 * timer, which builds the form from saved preferences, and a login result from the worker
	 * thread.
	 */
	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			if (data.getBoolean("LoginFaceShow")) {
				TorsaRaActivity.this.setContentView(R.layout.loginlayout);
				LoginInfo loginInfo = TorsaRaActivity.this
						.readLoginInfo();
				if (loginInfo != null) {
					mMRServer = loginInfo.getMrServer();
					mMRPort = loginInfo.getMrPort();
					mIsMRMode = loginInfo.isMRMode();
					mPort = loginInfo.getPort();
					if (mIsMRMode) {
						((TextView) findViewById(R.id.textViewPort))
								.setText(R.string.Str_MRServer);
						EditText edMRServer = (EditText) findViewById(R.id.editTextPort);
						edMRServer.setInputType(InputType.TYPE_CLASS_TEXT);
						edMRServer.setEnabled(false);
						edMRServer.setText(VNNSERVER_DOMAINNAME);
					} else {
						((TextView) findViewById(R.id.textViewPort))
								.setText(R.string.Str_Port);
						EditText edPort = (EditText) findViewById(R.id.editTextPort);
						edPort.setInputType(InputType.TYPE_CLASS_NUMBER);
						edPort.setEnabled(true);
						edPort.setText(mPort);
					}

					((EditText) findViewById(R.id.editTextDomain))
							.setText(loginInfo.getServer());
					((EditText) findViewById(R.id.editTextUsername))
							.setText(loginInfo.getUsername());
					((EditText) findViewById(R.id.editTextPassword))
							.setText(loginInfo.getPassword());
				}
				CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxUserMRMode);
				checkBox.setChecked(mIsMRMode);
				checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unlike the listener in onCreate, switching back to direct mode also
						// stores the field's current text into mMRServer before restoring mPort.
						mIsMRMode = isChecked;
						if (mIsMRMode) {
							((TextView) findViewById(R.id.textViewPort))
									.setText(R.string.Str_MRServer);
							EditText edMRServer = (EditText) findViewById(R.id.editTextPort);
							mPort = edMRServer.getText().toString();
							edMRServer.setInputType(InputType.TYPE_CLASS_TEXT);
							edMRServer.setEnabled(false);
							edMRServer.setText(VNNSERVER_DOMAINNAME);
						} else {
							((TextView) findViewById(R.id.textViewPort))
									.setText(R.string.Str_Port);
							EditText edPort = (EditText) findViewById(R.id.editTextPort);
							mMRServer = edPort.getText().toString();
							edPort.setInputType(InputType.TYPE_CLASS_NUMBER);
							edPort.setEnabled(true);
							edPort.setText(mPort);
						}
					}
				});
				// mLayout is set only here and on onCreate's notification path, each time after
				// the login layout is in place.
				mLayout = (RelativeLayout) findViewById(R.id.layoutlogin);
				mLayout.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						return false;
					}

				});

				Button btnLogin = (Button) findViewById(R.id.buttonLogin);
				btnLogin.setOnClickListener(TorsaRaActivity.this);
				mProgressDialog = new ProgressDialog(TorsaRaActivity.this);
				mProgressDialog
						.setTitle(getString(R.string.str_Logining));
				mProgressDialog
						.setOnDismissListener(new OnDismissListener() {

							public void onDismiss(DialogInterface dialog) {
								mLoginID++;
								mLayout.setEnabled(true);
							}
						});
			} else {

				boolean loginResult = false;
				if (data.getInt("loginResult") == TorsaRaDefine.LOGIN_RESULT_OK) {
					loginResult = true;
				}
				if (loginResult) {
					// Passes the login fields and channel count to the player, turns off the stop
					// notification and finishes this screen, so Back from the player does not
					// return here.
					Intent intent = new Intent();
					intent.setClass(TorsaRaActivity.this,
							NVMobliePlayerPlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("server", mServer);
					bundle.putString("port", mPort);
					bundle.putString("username", mUsername);
					bundle.putString("password", mPassword);
					bundle.putInt("chnCount", mChnCount);
					bundle.putString("mrserver", mMRServer);
					bundle.putString("mrport", mMRPort);
					bundle.putBoolean("ismrmode", mIsMRMode);
					intent.putExtras(bundle);
					mNotifyOnStop = false;
					startActivity(intent);
					TorsaRaActivity.this.finish();
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				} else if (data.getInt("loginResult") == TorsaRaDefine.LOGIN_RESULT_FAILED) {
					// Server refusals are mapped by failedCode: 101 and any unlisted code give the
					// offline notice, 102 the old-version notice and 111 the mismatch notice.
					// Transport failures are mapped by their msg text.
					if (data.getString("FailedMsg").startsWith("login=no")) {
						if (data.getString("FailedMsg").startsWith(
								"login=no+failedCode=101")) {
							ShowAlert(getString(R.string.Notice_Login_DVR_OFFLINE));
						} else if (data.getString("FailedMsg").startsWith(
								"login=no+failedCode=102")) {
							ShowAlert(getString(R.string.Notice_Login_DVR_IS_OLD_VERSION));
						} else if (data.getString("FailedMsg").startsWith(
								"login=no+failedCode=111")) {
							ShowAlert(getString(R.string.Notice_Login_Fail_Mismatch));
						} else {
							ShowAlert(getString(R.string.Notice_Login_DVR_OFFLINE));
						}
					} else if (data.getString("FailedMsg").startsWith(
							"login=failed+msg=Timeout")) {
						ShowAlert(getString(R.string.Notice_ConnectTimeout));
					} else if (data.getString("FailedMsg").startsWith(
							"login=failed+msg=Unreachable")) {
						ShowAlert(getString(R.string.Notice_Login_Fail_Mismatch));
					} else {
						ShowAlert(getString(R.string.Notice_LoginFailed));
					}
				}
				// Dismissing also runs the dismiss listener, which bumps mLoginID and re-enables
				// the layout.
				mProgressDialog.dismiss();
				mLayout.setEnabled(true);
			}
		}
	}
}
