/*
 * Shows the settings screens as fragment fields that are made once with the activity and then
 * reused. onCreate adds the main screen, and switchFragment swaps one screen for another with a
 * back-stack entry. Results of activities started for a result go to the main screen, and also to
 * the store while it is added.
 */
package com.ln.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * The settings activity. It shows one fragment at a time in its content, starting with the main
 * preference screen.
 */
public class KoiPondSettings extends Activity {

	/** The INITIAL_STATUS extra that opens the baits dialog at start. */
	public static final int BAITS_HINT = 1;
	public static boolean useGothic = true;

	/**
	 * Public, so fragments and tests can reach the other screens through the activity.
	 */
	public MainPreferenceFragment mainFragment = new MainPreferenceFragment();
	public ThemesPreferenceFragment themesFragment = new ThemesPreferenceFragment();
	public KoiPreferenceFragment koiFragment = new KoiPreferenceFragment();
	public StoreFragment storeFragment = new StoreFragment();
	public BaitsFragment baitsFragment = new BaitsFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added without a back-stack entry, so Back on the main screen leaves the activity.
		getFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
	}

	/** Shows to in place of from; Back returns to from. */
	public void switchFragment(Fragment from, Fragment to) {
		// The back stack records both the remove and the add, so popping it takes to away and puts
		// from back.
		getFragmentManager().beginTransaction().remove(from).add(android.R.id.content, to).addToBackStack(null)
				.commit();
	}

	public void updateActionBar(int titleRes, int iconRes) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(titleRes);
		actionBar.setIcon(iconRes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The main fragment always gets the result, and the store gets it only while it is added
		// to the activity.
		mainFragment.handleActivityResult(requestCode, resultCode, data);
		if (storeFragment.isAdded()) {
			storeFragment.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
