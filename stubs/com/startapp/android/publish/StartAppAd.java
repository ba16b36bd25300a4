// Stand-in for the StartApp ad network's StartAppAd: there is no ad network here. It logs the calls that reach
// it, and showSplash shows the app's own splash screen for a short while.
package com.startapp.android.publish;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	private static final String TAG = "StartAppAd";

	public StartAppAd(Activity activity) {
	}

	public static void init(Activity activity, String developerId, String appId) {
		Log.i(TAG, "init " + appId);
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		final Dialog splash = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		splash.setContentView(config.getCustomScreen());
		splash.show();
		new Handler(Looper.getMainLooper()).postDelayed(splash::dismiss, 3000);
	}

	public static void showSlider(Activity activity) {
		Log.i(TAG, "showSlider");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
	}
}
