// Stand-in for the StartApp ad network's native ads. There is no ad network here: a load fails unless ads were
// handed over with offer() (by a test or a run), and then it delivers up to the asked number of them.
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class StartAppNativeAd implements Ad {
	private static final Queue<NativeAdDetails> offered = new LinkedList<>();

	private final ArrayList<NativeAdDetails> ads = new ArrayList<>();

	public StartAppNativeAd(Context context) {
	}

	public static void offer(NativeAdDetails... details) {
		Collections.addAll(offered, details);
	}

	public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
		ads.clear();
		while (ads.size() < preferences.adsNumber && !offered.isEmpty()) {
			ads.add(offered.remove());
		}
		if (ads.isEmpty()) {
			listener.onFailedToReceiveAd(this);
		} else {
			listener.onReceiveAd(this);
		}
	}

	public int getNumberOfAds() {
		return ads.size();
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return ads;
	}
}
