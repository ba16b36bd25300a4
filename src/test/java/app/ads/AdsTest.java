package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppListServer;
import start.flat.volume.booster.soundy.R;
import start.flat.volume.booster.soundy.Start;

/** Runs against the app-list replacement server of stubs/, on 127.0.0.1, through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static HttpServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// The lines use the package@name@image@category@description form the tests read back. The
		// two-field broken@entry line is there to be skipped, and the notes entry has a Cyrillic
		// name and an image the server lacks, so its bitmap stays null.
		Path list = Files.createTempFile("apps", ".txt");
		Files.write(list, ("com.example.torch@Bright Torch@torch.png@Tools@A torch.\nbroken@entry\n"
				+ "com.example.notes@Заметки@missing.png@Productivity@Notes.\n").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port; the tests expect the sample image folder to
		// hold torch.png.
		server = AppListServer.start(0, list, Paths.get("stubs/appserver/images"));
		// Plain-http requests to any host, such as apps.example, now reach the local server as
		// absolute-URI requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("http.proxyHost");
		server.stop(0);
	}

	/**
	 * The title is "Ad " plus the package, and the image URL names torch.png on the list host; the
	 * boost test expects an ad without a bitmap to still show an image.
	 */
	private static NativeAdDetails ad(String packageName, Bitmap bitmap) {
		return new NativeAdDetails("Ad " + packageName, packageName, "Games", "An ad.",
				"http://apps.example/apps_new/get_app_image.php?name=torch.png", bitmap);
	}

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Waits, up to about 5 s of real time, until the remote source has set its items, so that
	 * later next() and nextAd() calls see a loaded list.
	 */
	private static AdManager adManager(Activity activity) throws Exception {
		AdManager ads = ReflectionHelpers.getField(activity, "adManager");
		Object remote = ReflectionHelpers.getField(ads, "remoteSource");
		Start.waitFor(() -> ReflectionHelpers.getField(remote, "items") != null);
		return ads;
	}

	/**
	 * The newest dialog counts only if it is showing and holds appTextView, which keeps the splash
	 * and the boost progress dialog from matching.
	 */
	private static Dialog appOfTheDay() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.appTextView) != null ? dialog : null;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void boostPollsUntilTheAppOfTheDayShows() throws Exception {
		// The one queued ad has no bitmap, so the first dialog shows the native ad, and the later
		// showNextAd call gets the remote list's first app.
		StartAppNativeAd.offer(ad("com.example.ad", null));
		Activity activity = Start.launch().get();
		adManager(activity);
		activity.findViewById(R.id.soundy).performClick();
		Start.waitFor(() -> appOfTheDay() != null);

		Dialog dialog = appOfTheDay();
		assertEquals("Ad com.example.ad", text(dialog, R.id.appTextView));
		assertEquals("Games", text(dialog, R.id.categoryTextView));
		assertEquals("An ad.", text(dialog, R.id.descriptionTextView));
		assertNotNull(((ImageView) dialog.findViewById(R.id.appImageView)).getDrawable());
		assertTrue(ShadowLog.getLogsForTag("StartAppNativeAd").toString().contains("impression com.example.ad"));
		dialog.findViewById(R.id.downloadBtn).performClick();
		assertEquals("market://details?id=com.example.ad", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		assertTrue(adManager(activity).showNextAd());
		dialog = appOfTheDay();
		assertEquals("Bright Torch", text(dialog, R.id.appTextView));
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		// The store intent was already taken from the queue above, so null here means Cancel
		// started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void remoteListSkipsShortEntriesAndCycles() throws Exception {
		RemoteAppList list = ReflectionHelpers.getField(adManager(Start.launch().get()), "remoteSource");
		AppInfo torch = list.next();
		assertEquals("com.example.torch", torch.getPackageName());
		assertEquals("Bright Torch", torch.getName());
		assertEquals("Tools", torch.getCategory());
		assertEquals("A torch.", torch.getDescription());
		assertEquals("http://apps.example/apps_new/get_app_image.php?name=torch.png", torch.getImageUrl());
		assertNotNull(torch.getBitmap());
		AppInfo notes = list.next();
		assertEquals("Заметки", notes.getName());
		assertNull(notes.getBitmap());
		assertNull(list.next());
		assertEquals("com.example.torch", list.next().getPackageName());
	}

	@Test
	public void nativeSourceAsksForANewBatchWhenOneIsUsedUp() throws Exception {
		Bitmap bitmap = bitmap();
		// Both ads are queued before launch, so the test expects a single load to deliver both.
		StartAppNativeAd.offer(ad("com.example.one", bitmap), ad("com.example.two", null));
		StartAppNativeSource source = ReflectionHelpers.getField(adManager(Start.launch().get()), "nativeSource");
		AppInfo one = source.next();
		assertEquals("com.example.one", one.getPackageName());
		assertEquals("Ad com.example.one", one.getName());
		assertEquals(bitmap, one.getBitmap());
		assertEquals("com.example.two", source.next().getPackageName());
		StartAppNativeAd.offer(ad("com.example.three", null));
		// The used-up batch makes this call ask for a new load, which takes com.example.three, yet
		// the test expects null here and the new ad only on the next call.
		assertNull(source.next());
		assertEquals("com.example.three", source.next().getPackageName());
		assertNull(source.next());
		assertNull(source.next());
	}

	@Test
	public void nextAdAlternatesFromTheRememberedTurn() throws Exception {
		// A stored turn of 1 is expected to pick the remote list first and then the native source.
		// After two calls the stored turn is 1 again, so the third call goes to the remote list
		// and gives notes.
		context.getSharedPreferences("SpeakerAds", Context.MODE_PRIVATE).edit().putInt("nextAdNetwork", 1).commit();
		StartAppNativeAd.offer(ad("com.example.one", bitmap()));
		AdManager ads = adManager(Start.launch().get());
		assertEquals("com.example.torch", ads.nextAd().getPackageName());
		assertEquals("com.example.one", ads.nextAd().getPackageName());
		assertEquals(1, context.getSharedPreferences("SpeakerAds", Context.MODE_PRIVATE).getInt("nextAdNetwork", 0));
		assertEquals("com.example.notes", ads.nextAd().getPackageName());
	}

	@Test
	public void nextAdSkipsInstalledApps() throws Exception {
		for (String name : new String[] { "com.example.installed", "com.example.notes" }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = name;
			shadowOf(context.getPackageManager()).installPackage(installed);
		}
		StartAppNativeAd.offer(ad("com.example.installed", bitmap()));
		AdManager ads = adManager(Start.launch().get());
		// the installed native ad is passed over for the remote list's next app
		assertEquals("com.example.torch", ads.nextAd().getPackageName());
		// the native batch is used up, and the fall-back's next app is installed
		assertNull(ads.nextAd());
	}
}
