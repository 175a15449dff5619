/*
 * Keeps one private SharedPreferences file behind a singleton that is made on first use, so all of
 * the app's settings are read and written in one place. Each put changes one key and hands it to
 * apply at once. Each get returns the caller's default when the key was never stored.
 */
package com.ln.datareader;

import android.content.Context;
import android.content.SharedPreferences;

import com.ln.livewallpaperkoipond.KoiPondApplication;

/**
 * Reads and writes the wallpaper's settings in the app's SharedPreferences.
 */
public class SharedPreferenceHelper {

	private static final String PREFS_NAME = "koipond_settings";
	/**
	 * Made on the first getInstance call and kept for the whole process. The tests clear it by
	 * reflection to act like a new process.
	 */
	private static SharedPreferenceHelper instance;
	private final SharedPreferences prefs;

	private SharedPreferenceHelper(Context context) {
		// MODE_PRIVATE limits the file to this app's own uid.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferenceHelper getInstance() {
		if (instance == null) {
			// Uses the context that KoiPondApplication saved in onCreate, so the first call must
			// come after the application has started.
			instance = new SharedPreferenceHelper(KoiPondApplication.getContext());
		}
		return instance;
	}

	public void putBoolean(String key, boolean value) {
		// apply updates the in-memory map at once, so a get straight after it sees the new value,
		// and the file is written in the background.
		prefs.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}
}
