/*
 * Coordinates in-app promotions: the constructor sets up the StartApp splash and interstitial
 * object plus two AdSource implementations, and the activity forwards its lifecycle events to
 * onResume, onPause and onBackPressed. showNextAd pulls an AppInfo through nextAd, which
 * alternates between the native-ad source and the remote list using a stored index and skips apps
 * already installed on the device. If the entry already carries a bitmap the AppOfTheDayDialog
 * opens at once; otherwise the image is downloaded on a background thread and the dialog opens
 * from the UI thread afterwards.
 */
package app.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.pollfish.main.PollFish;
import com.pollfish.main.PollPosition;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.Preferences;
import start.flat.volume.booster.soundy.R;

public class AdManager 
{
	private Activity activity = null;
	private StartAppAd startAd = null;
	private StartAppNativeSource nativeSource = null;
	private ViewGroup container = null;
	private RemoteAppList remoteSource = null;
	/**
	 * Order matters: index 0 is the native source and index 1 the remote list, matching the 0 and
	 * 1 values that nextSourceIndex toggles between.
	 */
	private AdSource[] sources;
	private Preferences prefs = null;

	
    public AdManager(Activity activity, ViewGroup container)
    {
        this.activity = activity;
        this.container = container;
        
    	startAd = new StartAppAd(activity);
    	StartAppAd.init(activity, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
    	StartAppAd.showSplash(activity, null, new SplashConfig().setTheme(SplashConfig.Theme.USER_DEFINED).setCustomScreen(R.layout.splash));
    	nativeSource = new StartAppNativeSource(activity, 10);
    	remoteSource = new RemoteAppList(activity, 10);
    	sources = new AdSource[2];
    	sources[0] = nativeSource;
    	sources[1] = remoteSource;
    	// This store holds the "nextAdNetwork" index read and flipped by nextSourceIndex.
    	prefs = new Preferences(activity, "SpeakerAds");
    }
    
    public void onResume()
    {
    	startAd.onResume();
    	try
    	{
    		// Pollfish is initialised again on every resume; any exception it throws is ignored so
    		// resuming the activity is not interrupted.
    		PollFish.init(activity, "YOUR_POLLFISH_API_KEY", PollPosition.DEFAULT, 50, container);
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    public void onBackPressed()
    {
    	startAd.onBackPressed();
    }
    
    public void onPause()
    {
    	startAd.onPause();
    }

    /**
     * Returns true whenever an entry was found, even if its image later fails to download and no
     * dialog appears.
     */
    public boolean showNextAd()
    {
    	boolean has = false;
    	AppInfo ai = nextAd();
    	if (ai != null) {
    		has = true;
  			if (ai.getBitmap() != null) {
  				AppOfTheDayDialog.show(this.activity, ai, ai.getBitmap());
  			}
  			else {
  				this.loadAndShow(ai);
  			}
    	}
    	
    	return has;
    }

	// alternates between the two sources, remembering the choice in preferences
	private int nextSourceIndex()
	{
		// When nothing is stored the default is 0, and 1-index flips the stored value, so
		// consecutive calls return 0, 1, 0, 1 and so on.
		int index = prefs.getInt("nextAdNetwork", 0);
    	prefs.put("nextAdNetwork", 1-index);
    	return index;
    }
    
    public AppInfo nextAd()
    {
    	AppInfo appInfo;
    	// Each pass advances the source index, so skipping an installed app also switches sources;
    	// the loop stops at the first entry that is not installed or at the first null.
    	do {
    		appInfo = sources[nextSourceIndex()].next();
    	} while (appInfo != null && isInstalled(appInfo.getPackageName()));
    	
    	// A null may only mean the source just asked is empty or still loading, so the other
    	// source gets one more try; an installed result from it is dropped rather than retried.
    	if (appInfo == null) {
    		appInfo = sources[nextSourceIndex()].next();
    		if (appInfo != null && isInstalled(appInfo.getPackageName())) {
    			appInfo = null;
    		}
    	}
    	return appInfo;
    }

    public boolean isInstalled(String packageName) 
    {
        PackageManager pm = activity.getPackageManager();
        // The whole installed-application list is fetched on every check, and only an exact
        // package-name match counts as installed.
        List<ApplicationInfo> info = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo i : info) {
            if (packageName.equals(i.packageName)) {
                return true;
            }
        }
        return false;
    }
    
    private void loadAndShow(final AppInfo app) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because downloadBitmap does blocking network I/O; when
                // the bitmap is null no dialog is shown.
                final Bitmap bitmap = downloadBitmap(app.getImageUrl());
        		if (bitmap != null) {		
        			activity.runOnUiThread(new Runnable() {
        			    @Override
        			    public void run() {
        			    	try {
        						// Any exception thrown while building or showing the dialog is
        						// ignored.
        						AppOfTheDayDialog.show(activity, app, bitmap);
        			    	} 
        			        catch (Exception e) { }
        			    }
        			});
        		}	
            }
        }).start(); 
    }

	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;

		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream yields null for data it cannot decode; any exception, including a
			// malformed URL, is printed and also yields null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
