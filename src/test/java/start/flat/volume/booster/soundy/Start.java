/*
 * Launches the app on Robolectric as a launcher would, advances the main looper's clock, taps the
 * mascot and prints the view tree of the screen, of every showing dialog and the latest toast. The
 * static launch, run and waitFor are also the helpers both test classes rely on: delayed work in a
 * test happens only when one of them moves the clock.
 */
package start.flat.volume.booster.soundy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (host only): starts the app from its launcher intent on Robolectric, lets its clock run,
 * taps the mascot as a user would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Activity activity = launch().get();
		show("started", activity);
		run(25);
		show("after 25 s", activity);
		activity.findViewById(R.id.soundy).performClick();
		show("mascot tapped", activity);
		// Ten rounds of half a second of real sleep and 3 s of clock give background threads time
		// to work while about 30 s of app time passes, more than the 10 s the boost tests wait
		// for.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(500);
			run(3);
		}
		show("after the boost", activity);
	}

	/** Starts the activity that the manifest's launcher intent names, as a launcher does. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric resolves the launcher intent from the app's manifest; asSubclass throws if
		// the named class is not an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible.
		return Robolectric.buildActivity(main, launch).setup();
	}

	/** Lets the app's clock run, a tenth of a second at a time. */
	public static void run(int seconds) {
		// The clock moves in 100 ms steps, so run(4) is 40 steps, and work that posts more delayed
		// work still runs at each step's time.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the app's clock while its background threads work, until done or about 5 s of real time. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each of at most 100 rounds sleeps 50 ms of real time and moves the clock 100 ms, so the
		// wait caps at about 10 s of app time.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void show(String title, Activity activity) {
		System.out.println("== " + title);
		print(activity.findViewById(android.R.id.content), "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("-- dialog");
				print(dialog.findViewById(android.R.id.content), "");
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void print(View view, String indent) {
		// Gone views without an id are skipped; gone views with an id are still printed and marked
		// gone.
		if (view.getVisibility() == View.GONE && view.getId() == View.NO_ID) {
			return;
		}
		StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName());
		// NO_ID is -1, so only views with a real id get a name.
		if (view.getId() > 0) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" image");
		}
		if (view instanceof ProgressBar) {
			line.append(" ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
		}
		int drawable = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
		// Only backgrounds from the app's own package are named, which leaves out framework
		// drawables.
		if (drawable > 0 && view.getResources().getResourcePackageName(drawable).equals(view.getContext().getPackageName())) {
			line.append(" drawable=").append(view.getResources().getResourceEntryName(drawable));
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
