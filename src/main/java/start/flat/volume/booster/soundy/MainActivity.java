/*
 * Runs the single volume screen: five vertical bars, each tied to one audio stream by the shared
 * index into the parallel arrays below, plus a mascot image and a cloud button. Once a bar's
 * listener is attached, every change to that bar reaches it, whether dragged or set in code. The
 * listener writes the stream's volume and swaps the button icon between checked and unchecked.
 * Tapping the mascot or cloud runs a timed task that ends by raising every bar to its maximum,
 * then may show a rate prompt and starts ad polling. The handler field drives both the mascot's
 * repeating pulse and the ad poll.
 */
package start.flat.volume.booster.soundy;

import app.ads.AdManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

public class MainActivity extends Activity {

	/**
	 * Parallel arrays: index i (0 alarm, 1 music, 2 ring, 3 system, 4 notification) picks the
	 * stream, bar, button, icons and messages for one channel. All of them must keep the same
	 * length and order, since the loops run to 5 and the views carry i as their tag.
	 */
	protected int[] streamTypes = { AudioManager.STREAM_ALARM,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
			AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION };

	protected int[] seekBarIds = { R.id.alarmSeekBar, R.id.musicSeekbar,
			R.id.ringSeekBar, R.id.systemSeekBar, R.id.notifySeekBar };

	protected int[] buttonIds = { R.id.alarmButton, R.id.musicButton,
			R.id.ringButton, R.id.systemButton, R.id.notifyButton };

	protected int[] checkedDrawables = { R.drawable.alarm_checked,
			R.drawable.music_checked, R.drawable.ringtone_checked,
			R.drawable.system_checked, R.drawable.notifications_checked };

	protected int[] uncheckedDrawables = { R.drawable.alarm_unchecked,
			R.drawable.music_unchecked, R.drawable.ringtone_unchecked,
			R.drawable.system_unchecked, R.drawable.notifications_unchecked };

	protected String[] boostedMessages = new String[] {
			"Alarm level has been boosted.", "Music level has been boosted.",
			"Ringtone level has been boosted.",
			"System level has been boosted.",
			"Notifications level has been boosted." };

	protected String[] alreadyBoostedMessages = {
			"Alarm level has already been boosted.",
			"Music level has already been boosted.",
			"Ringtone level has already been boosted.",
			"System level has already been boosted.",
			"Notifications level has already been boosted" };

	protected AudioManager audioManager = null;
	protected Vibrator vibrator = null;

	protected ImageView soundyImage = null;
	protected Handler handler = null;
	protected Runnable pulseRunnable = null;
	protected Button cloudButton = null;
	protected SharedPreferences preferences = null;
	protected Animation startAnimation = null;
	/**
	 * tickCount counts pulse ticks. tapPending stays true until a boost starts or the tap prompt
	 * has been shown. tapVisible tracks whether the cloud is currently showing the tap prompt.
	 */
	protected int tickCount = 0;
	protected boolean tapDisabled = false;
	protected boolean tapPending = true;
	protected boolean tapVisible = false;
	/**
	 * showRate mirrors the stored preference read in onCreate. rateMode is true while the cloud
	 * shows the rate prompt, and it switches both click handlers to opening the store page.
	 */
	protected boolean showRate = true;
	protected boolean rateMode = false;
	private AdManager adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// App ads
		adManager = new AdManager(this,
				(ViewGroup) getWindow().getDecorView());

		setContentView(R.layout.activity_main);

		StartAppAd.showSlider(this);

		Typeface opensansRegular = Typeface.createFromAsset(getAssets(),
				"OpenSans-Regular.ttf");
		((TextView) findViewById(R.id.volume_booster))
				.setTypeface(opensansRegular);
		((TextView) findViewById(R.id.cloud)).setTypeface(opensansRegular);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// showRate defaults to true on first run and reads false once hideRateButton has stored
		// it.
		preferences = getSharedPreferences("VolumeBooster", MODE_PRIVATE);
		showRate = preferences.getBoolean("showRate", true);

		// Needs audioManager from just above, because the bars are sized from the stream volumes.
		setupSeekBars();

		handler = new Handler();
		// Each run counts a tick, plays the mascot animation and reposts itself after 10 s while
		// the activity is alive. The first post is made when the start animation ends, so tick 1
		// comes about 10 s later and tick 2 about 20 s later, which is when the tap prompt appears
		// unless a boost has already cleared tapPending.
		pulseRunnable = new Runnable() {

			@Override
			public void run() {
				tickCount++;
				if (!tapDisabled && tickCount >= 2 && tapPending) {
					showTapButton();
					tapPending = false;
					tapVisible = true;
				}

				Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.soundy_5sec_anim);
				soundyImage.startAnimation(anim);
				if (!isDestroyed()) {
					// Posts on whatever the handler field holds at that moment, so after
					// startPolling replaces it the pulse carries on through the new handler.
					handler.postDelayed(this, 10000l);
				}
			}
		};
		soundyImage = (ImageView) findViewById(R.id.soundy);
		soundyImage.setVisibility(View.GONE);

		startAnimation = AnimationUtils.loadAnimation(this,
				R.anim.soundy_start_anim);
		startAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The pulse loop only begins once the entry animation has finished.
				handler.postDelayed(pulseRunnable, 10000l);
			}
		});

		cloudButton = (Button) findViewById(R.id.cloud);
		cloudButton.setVisibility(View.GONE);

		soundyImage.setVisibility(View.VISIBLE);
		soundyImage.startAnimation(startAnimation);
	}

	protected void showTapButton() {
		cloudButton.setText("tap me");
		cloudButton.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
		cloudButton.startAnimation(anim);
		tapVisible = true;
	}

	/**
	 * The view is set GONE only when the hide animation ends, so it stays on screen while
	 * animating out. tapVisible is cleared at once, so BoostTask's check sees the prompt as gone.
	 */
	protected void hideTapButton() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		cloudButton.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cloudButton.setVisibility(View.GONE);
			}
		});
		tapVisible = false;
	}

	/**
	 * Does nothing when the stored preference has turned showRate off. Otherwise it turns the
	 * cloud into a rate prompt and switches the mascot art.
	 */
	protected void showRateButton() {

		if (showRate) {
			cloudButton.setText("rate me");
			cloudButton.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.start_anim);
			cloudButton.startAnimation(anim);
			soundyImage.setBackgroundResource(R.drawable.soundy_rate);
			rateMode = true;
		}
	}

	protected void hideRateButton() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		cloudButton.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				soundyImage.setBackgroundResource(R.drawable.soundy);
				cloudButton.setVisibility(View.GONE);
			}
		});
		// Only the stored preference changes here. The showRate field keeps its value, so the
		// prompt can still reappear after another boost until onCreate reloads it.
		rateMode = false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showRate", false);
		editor.commit();
	}

	/**
	 * Sets each bar's range and position and each icon before the listener is attached, so these
	 * first setProgress calls find no listener and write no volume.
	 */
	protected void setupSeekBars() {
		for (int i = 0; i < 5; i++) {
			VerticalSeekBar seekBar = (VerticalSeekBar) findViewById(seekBarIds[i]);
			seekBar.setTag(i);
			seekBar.setMax(audioManager.getStreamMaxVolume(streamTypes[i]));
			seekBar.setProgress(audioManager.getStreamVolume(streamTypes[i]));
			ImageView button = (ImageView) findViewById(buttonIds[i]);
			button.setTag(i);

			button.setBackgroundResource(audioManager
					.getStreamMaxVolume(streamTypes[i]) == audioManager
					.getStreamVolume(streamTypes[i]) ? checkedDrawables[i]
					: uncheckedDrawables[i]);

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Short haptic tick when a drag ends.
					vibrator.vibrate(20);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// Every progress change lands here: VerticalSeekBar calls this twice per drag
				// move, and code such as onBtnClick or BoostTask reaches it through setProgress.
				// This is where stream volumes are actually written. The tag is the index set in
				// setupSeekBars.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Integer tag = (Integer) seekBar.getTag();
					audioManager.setStreamVolume(streamTypes[tag], progress,
							AudioManager.FLAG_PLAY_SOUND);
					ImageView button = (ImageView) findViewById(buttonIds[tag]);
					// The bar passes its clamped progress, so a drag past the top gives the maximum.
					button.setBackgroundResource(audioManager
							.getStreamMaxVolume(streamTypes[tag]) <= progress ? checkedDrawables[tag]
							: uncheckedDrawables[tag]);
				}
			});
		}
	}

	/**
	 * Buttons carry their index as their tag. At maximum only a toast shows. Otherwise the bar is
	 * set to the stream maximum, and its listener raises the volume and checks the icon; for
	 * example, music at 7 of 15 becomes 15.
	 */
	public void onBtnClick(View v) {
		Integer tag = (Integer) v.getTag();
		if (audioManager.getStreamMaxVolume(streamTypes[tag]) == audioManager
				.getStreamVolume(streamTypes[tag])) {
			Toast.makeText(this, alreadyBoostedMessages[tag], Toast.LENGTH_SHORT)
					.show();
		} else {
			((VerticalSeekBar) findViewById(seekBarIds[tag]))
					.setProgress(audioManager
							.getStreamMaxVolume(streamTypes[tag]));
			Toast.makeText(this, boostedMessages[tag], Toast.LENGTH_SHORT)
					.show();
		}
		vibrator.vibrate(20);
	}

	/**
	 * With a rate prompt showing, this opens the app's store page and retires the prompt.
	 * Otherwise it stops the tap prompt from appearing later and starts a boost.
	 */
	public void onSoundyClick(View v) {
		if (rateMode) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=start.flat.volume.booster.soundy")));
			hideRateButton();
		} else {
			tapPending = false;
			new BoostTask().execute();
		}
		vibrator.vibrate(20);
	}

	/**
	 * Behaves exactly like onSoundyClick, for the cloud button.
	 */
	public void onCloudClick(View v) {
		if (rateMode) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=start.flat.volume.booster.soundy")));
			hideRateButton();
		} else {
			tapPending = false;
			new BoostTask().execute();
		}
		vibrator.vibrate(20);
	}

	/**
	 * Shows a progress dialog through a series of timed steps, then raises every bar to its
	 * maximum.
	 */
	private class BoostTask extends AsyncTask<Void, Integer, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"Checking your hardware ...", true);

			if (tapVisible) {
				hideTapButton();
			}

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... unused) {

			// Five 2-second sleeps with progress steps 1 to 4 between them, about 10 s in total.
			SystemClock.sleep(2000l);
			publishProgress(1);
			SystemClock.sleep(2000l);
			publishProgress(2);
			SystemClock.sleep(2000l);
			publishProgress(3);
			SystemClock.sleep(2000l);
			publishProgress(4);
			SystemClock.sleep(2000l);

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each published step replaces the dialog text; values outside 1 to 4 leave it
			// unchanged.
			switch (values[0]) {
			case 1:
				progressDialog.setMessage("Checking your current settings ...");
				break;
			case 2:
				progressDialog.setMessage("Calibrating your audio level ...");
				break;
			case 3:
				progressDialog.setMessage("Finishing ...");
				break;
			case 4:
				progressDialog
						.setMessage("Your audio settings are now optimized. Enjoy!");
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// Each setProgress goes through the bar's listener, so this sets all five streams to
			// their maximum volume, each with FLAG_PLAY_SOUND.
			for (int i = 0; i < 5; i++) {
				((VerticalSeekBar) findViewById(seekBarIds[i]))
						.setProgress(audioManager
								.getStreamMaxVolume(streamTypes[i]));
			}
			showRateButton();
			// Ad polling starts only after a boost has finished.
			startPolling();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adManager.onResume();
	}

	@Override
	public void onBackPressed() {
		adManager.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		adManager.onPause();
	}

	private int pollCount;
	private Runnable pollRunnable = null;

	/**
	 * Cancels any pending poll, then tries showNextAd after 100 ms. While it returns false, it
	 * retries every 500 ms; pollCount++ < 50 lets counts 0 to 49 through, so that is 50 retries,
	 * about 25 s. The handler field is replaced here, which also moves the mascot pulse on its
	 * next repost.
	 */
	public void startPolling() {
		if (handler != null) {
			handler.removeCallbacks(pollRunnable);
		}
		handler = new Handler();
		pollRunnable = new Runnable() {
			public void run() {
				if (!adManager.showNextAd()) {
					if (pollCount++ < 50) {
						handler.postDelayed(pollRunnable, 500);
					}
				}
			}
		};
		pollCount = 0;
		handler.postDelayed(pollRunnable, 100);
	}
}
