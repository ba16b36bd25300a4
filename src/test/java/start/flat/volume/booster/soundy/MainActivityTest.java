package start.flat.volume.booster.soundy;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Gives the resource id the view's background was created from, so a test can tell checked
	 * button art from unchecked.
	 */
	static int drawable(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).toString();
	}

	/**
	 * Taps the mascot and expects the progress dialog's message to change from the checking text
	 * to the done text by the time it closes; every test that needs a finished boost uses it.
	 */
	static void boost(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.soundy).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Checking your hardware ...", shadowOf((ProgressDialog) progress).getMessage().toString());
		Start.waitFor(() -> !progress.isShowing());
		assertEquals("Your audio settings are now optimized. Enjoy!", shadowOf((ProgressDialog) progress).getMessage().toString());
	}

	/**
	 * Sends one touch at x = 10 and the given y, with zero down and event times; on these vertical
	 * bars y = 0 is the top, which the tests expect to mean the maximum.
	 */
	private void drag(View bar, int action, float y) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void startShowsTheScreenAndStartsTheAds() throws Exception {
		Activity activity = Start.launch().get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Typeface font = ((TextView) activity.findViewById(R.id.volume_booster)).getTypeface();
		assertNotEquals(Typeface.DEFAULT, font);
		assertEquals(font, ((TextView) activity.findViewById(R.id.cloud)).getTypeface());
		assertEquals(View.GONE, activity.findViewById(R.id.cloud).getVisibility());
		assertTrue(((MainActivity) activity).startAnimation.hasStarted());
		assertEquals(15, ((VerticalSeekBar) activity.findViewById(R.id.musicSeekbar)).getMax());
		assertEquals(7, ((VerticalSeekBar) activity.findViewById(R.id.notifySeekBar)).getMax());
		assertEquals(R.drawable.alarm_unchecked, drawable(activity, R.id.alarmButton));

		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash.isShowing());
		Start.run(4);
		assertFalse(splash.isShowing());
		assertTrue(logs("StartAppAd").contains("showSlider"));
		// The remote list request is logged under the tag "tag" and asks for 10 apps.
		assertTrue(logs("tag").contains("get_native_list.php?app_id=YOUR_LIST_APP_ID&cnt=10"));
	}

	@Test
	public void barsShowAndSetTheirStreamVolumes() throws Exception {
		audio.setStreamVolume(STREAM_RING, 3, 0);
		Activity activity = Start.launch().get();
		VerticalSeekBar ring = activity.findViewById(R.id.ringSeekBar);
		assertEquals(3, ring.getProgress());

		// A move to the very top gives the ring stream its maximum, 7, and marks its button
		// checked.
		drag(ring, MotionEvent.ACTION_MOVE, 0);
		assertEquals(7, audio.getStreamVolume(STREAM_RING));
		assertEquals(R.drawable.ringtone_checked, drawable(activity, R.id.ringButton));

		VerticalSeekBar music = activity.findViewById(R.id.musicSeekbar);
		// Just past a third of the height down, the music bar is expected to read 10 of 15, and at
		// 10 the music button stays unchecked.
		drag(music, MotionEvent.ACTION_MOVE, music.getHeight() / 3f + 1);
		assertEquals(10, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(10, music.getProgress());
		assertEquals(R.drawable.music_unchecked, drawable(activity, R.id.musicButton));

		// below the bar: clamped to 0
		drag(music, MotionEvent.ACTION_MOVE, music.getHeight() * 2);
		assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(0, music.getProgress());

		drag(music, MotionEvent.ACTION_UP, 0);
		assertEquals(20, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// the listener is told the clamped progress, not the finger's
		List<Integer> told = new ArrayList<>();
		music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				told.add(progress);
			}
			public void onStartTrackingTouch(SeekBar bar) {
			}
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		drag(music, MotionEvent.ACTION_MOVE, music.getHeight() * 2);
		// One move is expected to report twice, each time with 0.
		assertEquals(List.of(0, 0), told);
	}

	@Test
	public void iconTapBoostsItsStreamOnce() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.musicButton).performClick();
		assertEquals(15, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(15, ((VerticalSeekBar) activity.findViewById(R.id.musicSeekbar)).getProgress());
		assertEquals(R.drawable.music_checked, drawable(activity, R.id.musicButton));
		assertEquals("Music level has been boosted.", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.musicButton).performClick();
		assertEquals("Music level has already been boosted.", ShadowToast.getTextOfLatestToast());
		// The ring stream was never set in this test, so 0 shows the icon changed only the music
		// stream.
		assertEquals(0, audio.getStreamVolume(STREAM_RING));
	}

	@Test
	public void boostRaisesEveryStreamAndOffersTheRatePrompt() throws Exception {
		Activity activity = Start.launch().get();
		long start = SystemClock.uptimeMillis();
		boost(activity);
		// Start.waitFor moves the clock 100 ms per round for at most 100 rounds, so 10000 ms means
		// the progress dialog stayed up for about the whole 10 s it allows.
		assertTrue(SystemClock.uptimeMillis() - start >= 10000);
		for (int stream : ((MainActivity) activity).streamTypes) {
			assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
		}
		assertEquals(R.drawable.system_checked, drawable(activity, R.id.systemButton));
		assertEquals("rate me", ((TextView) activity.findViewById(R.id.cloud)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cloud).getVisibility());
		assertEquals(R.drawable.soundy_rate, drawable(activity, R.id.soundy));
	}

	@Test
	public void rateOpensTheStoreOnceAndIsNotOfferedAgain() throws Exception {
		Activity activity = Start.launch().get();
		boost(activity);
		activity.findViewById(R.id.cloud).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=start.flat.volume.booster.soundy", market.getDataString());
		// One second of clock lets the cloud hide and the mascot return to its plain art after the
		// tap.
		Start.run(1);
		assertEquals(View.GONE, activity.findViewById(R.id.cloud).getVisibility());
		assertEquals(R.drawable.soundy, drawable(activity, R.id.soundy));

		// A second launch in the same test keeps the stored preferences, so after its boost the
		// rate cloud stays hidden and another mascot tap opens no store listing.
		Activity again = Start.launch().get();
		boost(again);
		assertEquals(View.GONE, again.findViewById(R.id.cloud).getVisibility());
		again.findViewById(R.id.soundy).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void mascotPulsesAndTheCloudAsksForATap() throws Exception {
		ActivityController<? extends Activity> controller = Start.launch();
		MainActivity activity = (MainActivity) controller.get();
		// The pulse is expected to tick once by 12 s and again by 22 s, about every 10 s, and the
		// second tick raises the tap-me cloud.
		Start.run(12);
		assertEquals(1, activity.tickCount);
		assertEquals(View.GONE, activity.findViewById(R.id.cloud).getVisibility());
		Start.run(10);
		assertEquals(2, activity.tickCount);
		assertEquals("tap me", activity.cloudButton.getText().toString());
		assertEquals(View.VISIBLE, activity.cloudButton.getVisibility());

		// the pulse ends with the activity
		controller.pause().stop().destroy();
		// At that pace, 30 s more would add about three ticks; a total of at most 3 leaves room
		// for only one after the destroy.
		Start.run(30);
		assertTrue(activity.tickCount <= 3);
	}

	@Test
	public void aBoostBeforeThePromptKeepsItAway() throws Exception {
		// With showRate stored as false, no rate cloud follows the boost. A cloud still gone after
		// two or more ticks shows that the early boost kept the tap-me prompt away.
		context.getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE).edit().putBoolean("showRate", false).commit();
		MainActivity activity = (MainActivity) Start.launch().get();
		Start.run(5);
		boost(activity);
		Start.run(30);
		assertTrue(activity.tickCount >= 2);
		assertEquals(View.GONE, activity.cloudButton.getVisibility());
	}

	@Test
	public void lifecycleReachesTheAdNetworkAndTheSurvey() throws Exception {
		ActivityController<? extends Activity> controller = Start.launch();
		Activity activity = controller.get();
		assertTrue(logs("StartAppAd").contains("onResume"));
		View decor = activity.getWindow().getDecorView();
		// View.toString starts with the class name and the hex identity hash, so this finds the
		// decor view as the container PollFish.init was given.
		assertTrue(logs("PollFish").contains("DecorView{" + Integer.toHexString(System.identityHashCode(decor))));
		controller.pause();
		assertTrue(logs("StartAppAd").contains("onPause"));
		activity.onBackPressed();
		assertTrue(logs("StartAppAd").contains("onBackPressed"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typefacedTextViewTakesItsFontFromTheLayout() throws Exception {
		Activity activity = Start.launch().get();
		View dialog = LayoutInflater.from(activity).inflate(R.layout.app_of_the_day, null);
		Typeface plain = new TextView(activity).getTypeface();
		// The layout's appTextView is expected to carry its own font, unlike a plain TextView made
		// in code.
		assertNotEquals(plain, ((TextView) dialog.findViewById(R.id.appTextView)).getTypeface());
	}
}
