/*
 * Gives each test a fresh start by clearing, through reflection, every singleton's static instance
 * and IabHelper's paid sku set before it runs. State then lives only in what Robolectric stores
 * during the test, such as preferences and the database. The helpers launch the activity, tap
 * preference rows as a user would, press Back, and run queued main-looper work so that results
 * exist before any assertion.
 */
package com.ln.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.ln.billing.IabHelper;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.models.BaitsManager;
import com.ln.models.PondsManager;
import com.ln.waterpond.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

/** Starts KoiPondSettings as the launcher does, with a fresh process's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class KoiPondTestBase {

	protected ActivityController<KoiPondSettings> controller;
	protected KoiPondSettings activity;

	@Before
	public void newProcess() throws Exception {
		for (Class<?> type : new Class<?>[] { SharedPreferenceHelper.class, PreferencesManager.class, BaitsManager.class,
				IABManager.class, PondsManager.class }) {
			// Each listed class must keep a static field named exactly "instance", or
			// getDeclaredField throws and every test fails in setup.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// paidSkus is static on IabHelper. Clearing it stops items marked paid in one test from
		// showing as owned in the next.
		Field paid = IabHelper.class.getDeclaredField("paidSkus");
		paid.setAccessible(true);
		((Set<?>) paid.get(null)).clear();
	}

	@After
	public void stop() {
		if (controller != null) {
			// Ends the activity's lifecycle, so its fragments and listeners don't carry over into
			// a restart or the next test.
			controller.pause().stop().destroy();
		}
	}

	protected KoiPondSettings launch(Intent intent) {
		// The launcher action and category make the start match a tap on the app icon, and any
		// extras on the passed intent are kept.
		controller = Robolectric.buildActivity(KoiPondSettings.class,
				intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		// Runs the work posted during start, such as the purchase sync, before the test looks at
		// anything.
		idle();
		return activity;
	}

	protected KoiPondSettings launch() {
		return launch(new Intent());
	}

	/** The app is stopped and started again; only what was stored remains. */
	protected KoiPondSettings restart() throws Exception {
		stop();
		// Clears the singletons but keeps the stored data, so the next getInstance reads
		// everything back from storage, as a new process would.
		newProcess();
		return launch();
	}

	protected static void idle() {
		// Runs every task that is queued on Robolectric's paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Preference pref(int keyRes) {
		return activity.mainFragment.findPreference(activity.getString(keyRes));
	}

	/** Taps the preference's row on the main screen. */
	protected Preference click(int keyRes) {
		Preference preference = pref(keyRes);
		PreferenceScreen screen = activity.mainFragment.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Finds the row of this exact preference by identity and clicks it as the list would,
			// which toggles check boxes and opens dialogs.
			if (adapter.getItem(i) == preference) {
				screen.onItemClick(null, null, i, i);
			}
		}
		idle();
		return preference;
	}

	/** Back, as the activity handles it: Robolectric's shadow would only finish the activity. */
	protected void back() {
		// popBackStackImmediate undoes the last switchFragment, so the shown screen goes away and
		// the previous one comes back.
		activity.getFragmentManager().popBackStackImmediate();
		idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
