/*
 * Shows a live channel view by fetching still images over HTTP again and again on a background
 * thread, and posting each decoded bitmap to a main-thread handler that draws it. onCreate reads
 * connection details from the launching intent and builds a grid of channel buttons. If the intent
 * says a channel was playing, onCreate resumes it. onClick starts a new fetch thread per channel
 * and rebuilds the request URL whenever the channel or quality changes. mPlayStat is read by the
 * activity, the fetch thread and the handler, and playback stops by setting the thread's stat, not
 * by interrupting it.
 */
package TorsaRa.NVVideo.com;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class NVMobliePlayerPlayActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new
	 * notification replaces the previous one.
	 */
	private static final int notificationID = 0x0101;

	/**
	 * Down time of the last touch that did not complete a double tap; the next ACTION_DOWN is
	 * measured against it.
	 */
	private long mPressDownTime = 0;
	/**
	 * True while the rotated full-screen view is shown; the handler reads it to decide how to draw
	 * each frame.
	 */
	private boolean mIsZoom = false;

	private String mServer, mUsername, mPassword, mPort, mMRServer, mMRPort;
	private boolean mIsMRMode;
	/**
	 * mPlayingChn is a 1-based channel number, or -1 after Stop; mPlayStat holds a TorsaRaDefine
	 * PLAYING_STAT_* value and is also read by the fetch thread.
	 */
	private int mChnCount, mPlayingChn, mPlayStat, mImageQuality;
	private ImageView mImageView = null;
	private TextView mTopText;
	private Button mBtnBack, mBtnStop, mBtnQualityInc, mBtnQualityDes;
	private LinearLayout layoutBottomBar;
	private EditText mETQuality;

	private String mPlayingRequest;

	private ScrollView mScrollView;
	private TableLayout layoutChnSelectPanel;
	/**
	 * Indexed by channel number minus one; onCreate fills one slot per channel, so chnCount must
	 * be at most 40.
	 */
	private Button mBtnChns[] = new Button[40];
	private ImageGetterThread mImageGetterThread = null;

	/**
	 * Placeholder shown when nothing is playing.
	 */
	private Bitmap faceImage;
	/**
	 * Last frame shown, reused when the zoom is toggled between frames.
	 */
	private Bitmap oldImage;

	/**
	 * Cleared before a deliberate return to login so that onStop posts no notification; onStop
	 * also clears it, so only the first stop of this instance notifies.
	 */
	private boolean mNotifyOnStop = true;

	private Handler mHandler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mImageGetterThread != null) {
				// The thread leaves its loop at its next check of its own stat; dropping the
				// reference makes the next play create a fresh thread.
				mPlayStat = TorsaRaDefine.PLAYING_STAT_STOP;
				mImageGetterThread.setStat(mPlayStat);
				mImageGetterThread = null;
			}

			Intent intent = new Intent(NVMobliePlayerPlayActivity.this,
					TorsaRaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("LoginFaceShow", true);
			bundle.putString("server", mServer);
			bundle.putString("port", "" + mPort);
			bundle.putString("username", mUsername);
			bundle.putString("password", mPassword);
			bundle.putString("mrserver", mMRServer);
			bundle.putString("mrport", mMRPort);
			bundle.putBoolean("ismrmode", mIsMRMode);
			intent.putExtras(bundle);

			mNotifyOnStop = false;

			startActivity(intent);
			this.finish();

			// Called after startActivity and finish so the zoom animation applies to this switch.
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		}

		return false;
	}

	@Override
	public void onStop() {
		if (mNotifyOnStop) {

			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());

			// Tapping the notification removes it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(NVMobliePlayerPlayActivity.this,
					NVMobliePlayerPlayActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("server", mServer);
			bundle.putString("port", mPort);
			bundle.putString("username", mUsername);
			bundle.putString("password", mPassword);
			bundle.putInt("chnCount", mChnCount);
			// The keys "platStat" and "platingChn" must match the ones onCreate reads back.
			bundle.putInt("platStat", mPlayStat);
			bundle.putInt("platingChn", mPlayingChn);
			bundle.putInt("imgQuality", mImageQuality);
			bundle.putString("mrserver", mMRServer);
			bundle.putString("mrport", mMRPort);
			bundle.putBoolean("ismrmode", mIsMRMode);
			intent.putExtras(bundle);
			// NEW_TASK lets the notification start the activity; FLAG_UPDATE_CURRENT below
			// replaces the extras of an existing pending intent with the same request code.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(
					NVMobliePlayerPlayActivity.this, notificationID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (mPlayStat == TorsaRaDefine.PLAYING_STAT_PLAYING) {
				notification.setLatestEventInfo(NVMobliePlayerPlayActivity.this,
						getString(R.string.app_name), getString(R.string.Notification_Playing_Chn)+(mPlayingChn), contentIntent);
			} else {
				notification.setLatestEventInfo(NVMobliePlayerPlayActivity.this,
						getString(R.string.app_name), getString(R.string.Str_Select_To_Play), contentIntent);
			}

			notiManager.notify(notificationID, notification);

		}
		// Runs whether or not a notification was posted.
		mNotifyOnStop = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops the fetch loop after its current request so it does not outlive the activity.
		if (mImageGetterThread != null)
			mImageGetterThread.setStat(TorsaRaDefine.PLAYING_STAT_STOP);
		super.onDestroy();
	}

	/**
	 * Scales to w by h, then rotates r degrees; for example a 704x576 frame with w=352, h=288
	 * scales by 0.5 on both axes. On any exception, the input bitmap is returned unchanged.
	 */
	public Bitmap ZoomImage(Bitmap bitmap, int w, int h, int r) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		Bitmap resizedBitmap;
		try {
			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postRotate(r);
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			return bitmap;
		}
		return resizedBitmap;

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlayout);

		// Created on the main thread, so messages that the fetch thread sends are handled on the
		// UI thread.
		mHandler = new ImageShowHandler();

		// The launching intent must carry extras; a null bundle would fail here.
		Bundle bundle = this.getIntent().getExtras();
		mServer = bundle.getString("server");
		mUsername = bundle.getString("username");
		mPassword = bundle.getString("password");
		mPort = bundle.getString("port");
		mChnCount = bundle.getInt("chnCount");
		mMRServer = bundle.getString("mrserver");
		mMRPort = bundle.getString("mrport");
		mIsMRMode = bundle.getBoolean("ismrmode");

		faceImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.play_face);

		oldImage = faceImage;


		mImageView = (ImageView) findViewById(R.id.imageViewShowArea);
		mTopText = (TextView) findViewById(R.id.textViewTop);
		layoutBottomBar = (LinearLayout) findViewById(R.id.linearLayoutBottomBar);
		mScrollView = (ScrollView) findViewById(R.id.scrollViewChnSelectPanel);
		layoutChnSelectPanel = (TableLayout) findViewById(R.id.tableLayoutChnSelectPane);
		layoutChnSelectPanel.setStretchAllColumns(true);
		
		// A double tap while playing toggles the rotated full-screen view.
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					long pressDownTime = event.getDownTime();
					// Two downs within 350 ms while playing toggle the view. mPressDownTime is not
					// updated on a toggle, so with downs at 1000, 1200 and 1300 ms, both the 1200
					// and the 1300 tap toggle.
					if (pressDownTime - mPressDownTime <= 350
							&& mPlayStat == TorsaRaDefine.PLAYING_STAT_PLAYING) {
						if (mIsZoom) {
							mIsZoom = false;

							mScrollView.setVisibility(View.VISIBLE);
							mTopText.setVisibility(View.VISIBLE);
							layoutBottomBar.setVisibility(View.VISIBLE);

							// Restores the fixed 352x288 unrotated size.
							mImageView.setImageBitmap(ZoomImage(oldImage, 352,
									288, 0));

						} else {

							mIsZoom = true;

							DisplayMetrics dm = getResources().getDisplayMetrics();
							int screenWidth = dm.widthPixels;
							int screenHeight = dm.heightPixels;

							// Width and height are passed swapped because of the 90-degree turn:
							// on a 480x800 screen the frame scales to 800x480, then rotates to
							// 480x800.
							mImageView.setImageBitmap(ZoomImage(oldImage,
									screenHeight, screenWidth, 90));

							mScrollView.setVisibility(View.GONE);
							mTopText.setVisibility(View.GONE);
							layoutBottomBar.setVisibility(View.GONE);
						}
					} else {
						mPressDownTime = pressDownTime;
					}
					break;
				}
				// The event is not consumed.
				return false;
			}
		});
		// Four buttons per row: full rows first, then a partial row for the remainder. For
		// example, chnCount 10 gives two full rows and a third row of 2.
		int colCount = 4;
		int rowCount = mChnCount / colCount;
		int btnCount = 0;
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				TableRow row = new TableRow(this);
				for (int j = 0; j < colCount; j++) {
					mBtnChns[btnCount] = new Button(this);
					mBtnChns[btnCount].setOnClickListener(this);
					mBtnChns[btnCount]
							.setText(getString(R.string.Str_Chn) + (btnCount + 1));
					mBtnChns[btnCount].setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.chn_button_style));
					row.addView(mBtnChns[btnCount]);
					// The counter runs across both loops, so each button's index equals its
					// channel number minus one.
					btnCount++;
				}
				layoutChnSelectPanel.addView(row, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		int subCount = mChnCount % colCount;
		if (subCount > 0) {
			TableRow row = new TableRow(this);
			for (int i = 0; i < subCount; i++) {
				mBtnChns[btnCount] = new Button(this);
				mBtnChns[btnCount].setOnClickListener(this);
				mBtnChns[btnCount]
						.setText(getString(R.string.Str_Chn) + (btnCount + 1));
				// Buttons in the partial row get no chn_button_style background.
				row.addView(mBtnChns[btnCount]);
				btnCount++;
			}
			layoutChnSelectPanel.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}

		mBtnBack = (Button) findViewById(R.id.buttonBackToLogin);
		mBtnBack.setOnClickListener(this);

		mBtnStop = (Button) findViewById(R.id.buttonStop);
		mBtnStop.setOnClickListener(this);

		mBtnQualityInc = (Button) findViewById(R.id.buttonQualityInc);
		mBtnQualityInc.setOnClickListener(this);

		mBtnQualityDes = (Button) findViewById(R.id.buttonQualityDes);
		mBtnQualityDes.setOnClickListener(this);

		mETQuality = (EditText) findViewById(R.id.editTextQuanlity);
		// Display only; when a channel is picked its text is parsed with Integer.parseInt, so it
		// must hold an integer.
		mETQuality.setSingleLine(true);
		mETQuality.setFocusable(false);
		mETQuality.setEnabled(false);

		// Resumes playback when the intent came from this activity's own notification in the
		// playing state.
		if (bundle.getInt("platStat") == TorsaRaDefine.PLAYING_STAT_PLAYING) {
			mPlayingChn = bundle.getInt("platingChn");
			mImageQuality = bundle.getInt("imgQuality");
			mETQuality.setText("" + mImageQuality);

			// Relay mode sends the device ip and port and a zero-based channel; direct mode sends
			// the 1-based channel. Parameters are joined with '+', and user and password are
			// URI-encoded. For example, channel 3 becomes chn=2 in relay mode and chn=3 in direct
			// mode.
			if (mIsMRMode) {
				mPlayingRequest = "http://" + mMRServer + ":" + mMRPort
						+ "/play?ip=" + mServer + "+port=" + mPort
						+ "+chn=" + (mPlayingChn-1) + "+usr=" + Uri.encode(mUsername)
						+ "+pwd=" + Uri.encode(mPassword) + "+ptz=null" + "+quality="
						+ mImageQuality
						;

			} else {
				mPlayingRequest = "http://" + mServer + ":" + mPort
						+ "/play?chn=" + (mPlayingChn) + "+usr="
						+ Uri.encode(mUsername) + "+pwd=" + Uri.encode(mPassword) + "+ptz=null"
						+ "+quality=" + mImageQuality
						;
			}

			mPlayStat = TorsaRaDefine.PLAYING_STAT_PLAYING;
			mTopText.setText(getString(R.string.Str_PlayingChn) + " "
					+ mPlayingChn);
			// Stat and request are set before start, so the first loop pass parses this URL.
			mImageGetterThread = new ImageGetterThread();
			mImageGetterThread.setStat(mPlayStat);
			mImageGetterThread.setRequestStr(mPlayingRequest);
			mImageGetterThread.start();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBtnStop) {
			// Guards the index, since mPlayingChn is -1 or 0 when no channel is playing.
			if (mPlayingChn > 0 && mPlayingChn <= 40)
				mBtnChns[mPlayingChn - 1].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.chn_button_style));
			// With -1 here, a later tap on any channel, the previous one included, starts playback
			// again.
			mPlayingChn = -1;
			if (mImageGetterThread != null) {
				mPlayStat = TorsaRaDefine.PLAYING_STAT_STOP;
				mImageGetterThread.setStat(mPlayStat);
				mTopText.setText(getString(R.string.Str_Select_To_Play));
				mImageGetterThread = null;
				// Late frames do not replace the placeholder, because the handler skips drawing
				// once mPlayStat is STOP.
				mImageView.setImageBitmap(faceImage);
			}
		} else if (v == mBtnBack) {
			if (mImageGetterThread != null) {
				mPlayStat = TorsaRaDefine.PLAYING_STAT_STOP;
				mImageGetterThread.setStat(mPlayStat);

				mImageGetterThread = null;
			}

			Intent intent = new Intent(NVMobliePlayerPlayActivity.this,
					TorsaRaActivity.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("LoginFaceShow", true);
			bundle.putString("server", mServer);
			bundle.putString("port", "" + mPort);
			bundle.putString("username", mUsername);
			bundle.putString("password", mPassword);
			bundle.putString("mrserver", mMRServer);
			bundle.putString("mrport", mMRPort);
			bundle.putBoolean("ismrmode", mIsMRMode);
			intent.putExtras(bundle);

			mNotifyOnStop = false;

			startActivity(intent);
			this.finish();

			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		} else if (v == mBtnQualityInc) {
			if (mImageGetterThread != null) {
				// Steps by 10, capped at 100; for example 95 becomes 100.
				mImageQuality += 10;
				if (mImageQuality > 100)
					mImageQuality = 100;
				mETQuality.setText("" + mImageQuality);

				if (mIsMRMode) {
					mPlayingRequest = "http://" + mMRServer + ":" + mMRPort
							+ "/play?ip=" + mServer + "+port=" + mPort
							+ "+chn=" + (mPlayingChn-1) + "+usr=" + Uri.encode(mUsername)
							+ "+pwd=" + Uri.encode(mPassword) + "+ptz=null" + "+quality="
							+ mImageQuality
							;

				} else {
					mPlayingRequest = "http://" + mServer + ":" + mPort
							+ "/play?chn=" + (mPlayingChn) + "+usr="
							+ Uri.encode(mUsername) + "+pwd=" + Uri.encode(mPassword) + "+ptz=null"
							+ "+quality=" + mImageQuality
							;
				}

				// The running thread is kept; it parses the new URL on its next pass.
				mImageGetterThread.setRequestStr(mPlayingRequest);
			}
		} else if (v == mBtnQualityDes) {
			if (mImageGetterThread != null) {
				mImageQuality -= 10;
				// Lower bound 20; for example 25 becomes 20.
				if (mImageQuality < 20)
					mImageQuality = 20;
				mETQuality.setText("" + mImageQuality);

				if (mIsMRMode) {
					mPlayingRequest = "http://" + mMRServer + ":" + mMRPort
							+ "/play?ip=" + mServer + "+port=" + mPort
							+ "+chn=" + (mPlayingChn-1) + "+usr=" + Uri.encode(mUsername)
							+ "+pwd=" + Uri.encode(mPassword) + "+ptz=null" + "+quality="
							+ mImageQuality
							;

				} else {
					mPlayingRequest = "http://" + mServer + ":" + mPort
							+ "/play?chn=" + (mPlayingChn) + "+usr="
							+ Uri.encode(mUsername) + "+pwd=" + Uri.encode(mPassword) + "+ptz=null"
							+ "+quality=" + mImageQuality
							;
				}
				mImageGetterThread.setRequestStr(mPlayingRequest);
			}
		} else {
			// Finds the tapped channel button; tapping the channel already playing does nothing.
			for (int chnIndex = 0; chnIndex < 40; chnIndex++) {
				if (v == mBtnChns[chnIndex]) {
					if (mPlayingChn != chnIndex + 1) {
						// The old thread is told to stop before a new one is created for the
						// chosen channel.
						if (mImageGetterThread != null) {
							mPlayStat = TorsaRaDefine.PLAYING_STAT_STOP;
							mImageGetterThread.setStat(mPlayStat);
							mImageGetterThread = null;
						}

						if (mPlayingChn > 0 && mPlayingChn <= 40)
							mBtnChns[mPlayingChn - 1]
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.chn_button_style));

						mPlayingChn = chnIndex + 1;
						mBtnChns[mPlayingChn - 1]
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.chn_selected_button_style));

						// The new stream starts at the quality shown in the field.
						mImageQuality = Integer.parseInt(mETQuality.getText()
								.toString());
						if (mIsMRMode) {
							mPlayingRequest = "http://" + mMRServer + ":" + mMRPort
							+ "/play?ip=" + mServer + "+port=" + mPort
							+ "+chn=" + (mPlayingChn-1) + "+usr=" + Uri.encode(mUsername)
							+ "+pwd=" + Uri.encode(mPassword) + "+ptz=null" + "+quality="
							+ mImageQuality
							;

						} else {
							mPlayingRequest = "http://" + mServer + ":" + mPort
							+ "/play?chn=" + (mPlayingChn) + "+usr="
							+ Uri.encode(mUsername) + "+pwd=" + Uri.encode(mPassword) + "+ptz=null"
							+ "+quality=" + mImageQuality
							;
						}


						mPlayStat = TorsaRaDefine.PLAYING_STAT_PLAYING;
						mTopText.setText(getString(R.string.Str_PlayingChn)
								+ " " + mPlayingChn);
						mImageGetterThread = new ImageGetterThread();
						mImageGetterThread.setStat(mPlayStat);
						mImageGetterThread.setRequestStr(mPlayingRequest);
						mImageGetterThread.start();
					}
					break;
				}
			}
		}

	}

	/**
	 * Requests the URL repeatedly, reads each whole response body as one image, decodes it and
	 * posts it to mHandler, until setStat gives STOP. Its fields are volatile because the UI
	 * thread writes them.
	 */
	private class ImageGetterThread extends Thread {

		private volatile int mStat = TorsaRaDefine.PLAYING_STAT_PLAYING;
		private volatile String mRequestStr = null;
		private volatile boolean mIsNewRequest = true;

		/**
		 * Sets the flag so that run parses the new URL at the start of its next pass.
		 */
		public void setRequestStr(String requestStr) {
			mRequestStr = requestStr;
			mIsNewRequest = true;
		}

		public void setStat(int stat) {
			this.mStat = stat;
		}

		public void run() {
			Bitmap image;
			// Initial capacity only; the buffer grows on append and is cleared and reused for each
			// frame.
			ByteArrayBuffer imageData = new ByteArrayBuffer(1216512);
			Bundle bundle;
			Message msg;
			URL url = null;
			// The loop checks the thread's own mStat, while the branches below read the activity's
			// mPlayStat.
			while (mStat != TorsaRaDefine.PLAYING_STAT_STOP) {
				if (mIsNewRequest) {
					try {
						// A malformed URL ends the thread.
						url = new URL(mRequestStr);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return;
					}
					mIsNewRequest = false;
				}

				// Each pass makes one request, with no delay between passes.
				if (mPlayStat == TorsaRaDefine.PLAYING_STAT_PLAYING) {
					try {

						URLConnection urlConnection = url.openConnection();
						// Only the connect timeout is set, to 3 seconds.
						urlConnection.setConnectTimeout(3000);
						urlConnection.setDefaultUseCaches(false);
						InputStream is = urlConnection.getInputStream();
						int current = 0;
						imageData.clear();
						// Reads one byte at a time until the end of the stream.
						while ((current = is.read()) != -1) {
							imageData.append(current);
						}
						is.close();
						if (imageData.length() > 0) {
							// decodeByteArray returns null for data it cannot decode, and such
							// frames are not sent.
							image = BitmapFactory.decodeByteArray(imageData
									.buffer(), 0, imageData.length());
							bundle = new Bundle();
							bundle.putParcelable("image", image);
							msg = mHandler.obtainMessage();
							msg.setData(bundle);
							if (mPlayStat == TorsaRaDefine.PLAYING_STAT_PLAYING && image != null) {
								mHandler.sendMessage(msg);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// I/O errors are printed, and the next pass retries.
						e.printStackTrace();
					}

				} else if (mPlayStat == TorsaRaDefine.PLAYING_STAT_STOP) {
					break;
				} else if (mPlayStat == TorsaRaDefine.PLAYING_STAT_PAUSE) {
					// While paused, the loop repeats without fetching.
					continue;
				}

			}
		}
	}

	/**
	 * Runs on the main thread. When zoomed it draws the frame rotated to fill the screen,
	 * otherwise as is. It remembers the frame in oldImage for zoom toggles, and skips all drawing
	 * once playback is stopped.
	 */
	private class ImageShowHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mPlayStat != TorsaRaDefine.PLAYING_STAT_STOP) {
				Bitmap image = (Bitmap) msg.getData().getParcelable("image");
				if (mIsZoom) {
					mImageView.setAdjustViewBounds(true);
					try {
						DisplayMetrics dm = getResources().getDisplayMetrics();
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;

						mImageView.setImageBitmap(ZoomImage(image,
								screenHeight, screenWidth, 90));
					} catch (Exception e) {
						System.out.println(" mImageView Exception");
					}

				} else {
					mImageView.setImageBitmap(image);
				}
				oldImage = image;
			}
		}
	}

}
