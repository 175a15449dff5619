/*
 * Copies every wallpaper setting into a public field, so readers don't touch preferences. Only
 * notifyPreferenceChanged refreshes a field. Code that writes a setting through
 * SharedPreferenceHelper must then notify with its type, or the field keeps its old value. The
 * constructor notifies every type once to load them all.
 */
package com.ln.waterpond;

import com.ln.datareader.SharedPreferenceHelper;

/**
 * The wallpaper's settings as fields. Each field is read from SharedPreferenceHelper, under its
 * PreferenceChangedType's name, when the manager is made and again on every notify.
 */
public class PreferencesManager {

	/**
	 * Each constant's name is also its storage key, so renaming a constant loses the value stored
	 * under the old name.
	 */
	public enum PreferenceChangedType {
		CUSTOMBGLOADED, CUSTOMBGENABLE, CURRENTTHEME, SHOWSCHOOL, GYROENABLE, SHOWFLOATAGE, SHOWREFLECTION, RAINYMODE,
		FEEDKOI, TOUCHPAN, PAGEPAN, POWERSAVER
	}

	private static PreferencesManager instance;

	public boolean customBgLoaded;
	public boolean bgUseCustomBoolean;
	public String theme;
	public boolean schoolEnabled;
	public boolean gyroEnabled;
	public boolean showFloatage;
	public boolean envReflectionsBoolean;
	public boolean rainyMode;
	public boolean feedKoi;
	public boolean touchPan;
	public boolean pagePan;
	public String powerSaver;

	private PreferencesManager() {
		// values() covers every constant, so a constant added to the enum also needs a case below,
		// or its field stays at the Java default.
		for (PreferenceChangedType type : PreferenceChangedType.values()) {
			notifyPreferenceChanged(type);
		}
	}

	public static PreferencesManager getInstance() {
		if (instance == null) {
			instance = new PreferencesManager();
		}
		return instance;
	}

	/**
	 * Reads the changed setting back into its field. The defaults are the ones the reset restores.
	 */
	public void notifyPreferenceChanged(PreferenceChangedType type) {
		SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
		// An enum constant's toString is its name, for example "CURRENTTHEME".
		String key = type.toString();
		switch (type) {
		case CUSTOMBGLOADED:
			customBgLoaded = helper.getBoolean(key, false);
			break;
		case CUSTOMBGENABLE:
			bgUseCustomBoolean = helper.getBoolean(key, false);
			break;
		case CURRENTTHEME:
			// The theme is "Muddy" until another one is stored.
			theme = helper.getString(key, "Muddy");
			break;
		case SHOWSCHOOL:
			schoolEnabled = helper.getBoolean(key, false);
			break;
		case GYROENABLE:
			gyroEnabled = helper.getBoolean(key, false);
			break;
		case SHOWFLOATAGE:
			showFloatage = helper.getBoolean(key, false);
			break;
		case SHOWREFLECTION:
			// Reflections, feeding and touch panning default to on, and the other switches default
			// to off.
			envReflectionsBoolean = helper.getBoolean(key, true);
			break;
		case RAINYMODE:
			rainyMode = helper.getBoolean(key, false);
			break;
		case FEEDKOI:
			feedKoi = helper.getBoolean(key, true);
			break;
		case TOUCHPAN:
			touchPan = helper.getBoolean(key, true);
			break;
		case PAGEPAN:
			pagePan = helper.getBoolean(key, false);
			break;
		case POWERSAVER:
			// The power setting is kept as a string, as a list preference stores its value, with
			// "1" as the default.
			powerSaver = helper.getString(key, "1");
			break;
		}
	}
}
