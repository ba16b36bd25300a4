// Stand-in for the StartApp ad network's splash settings: it keeps the custom screen to show.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { USER_DEFINED }

	private int customScreen;

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setCustomScreen(int layoutId) {
		customScreen = layoutId;
		return this;
	}

	public int getCustomScreen() {
		return customScreen;
	}
}
