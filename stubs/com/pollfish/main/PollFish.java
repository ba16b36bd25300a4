// Stand-in for the PollFish survey SDK: there is no survey service here, so init only logs where it would show.
package com.pollfish.main;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class PollFish {
	public static void init(Activity activity, String apiKey, PollPosition position, int padding, ViewGroup container) {
		Log.i("PollFish", "init " + position + " " + padding + " on " + container);
	}
}
