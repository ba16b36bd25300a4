/*
 * Reads and writes ints in a private SharedPreferences file of the given name; a missing key
 * yields the caller's default, and put saves each value with a blocking commit.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences of the given name.
 */
public class Preferences {

	private SharedPreferences preferences;

	public Preferences(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
