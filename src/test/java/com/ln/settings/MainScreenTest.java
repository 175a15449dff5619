/*
 * Checks the main settings screen from launch. It tests that each switch and list stores its
 * setting, that PreferencesManager's fields follow at once, and that the values survive a restart.
 * It also covers the reset dialog, the share, rate and about intents, the baits row and its
 * dialog, the baits hint extra, and purchase syncing both at start and while the store is open.
 * Each test clicks rows as a user would, then reads PreferencesManager, the preference widgets or
 * the stored data.
 */
package com.ln.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.billing.IabHelper;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.models.KoiModel;
import com.ln.models.PondsManager;
import com.ln.waterpond.PreferencesManager;
import com.ln.waterpond.PreferencesManager.PreferenceChangedType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MainScreenTest extends KoiPondTestBase {

	@Test
	public void opensMainScreenWithActionBar() {
		launch();
		// The main fragment is resumed straight after launch, and the action bar shows the
		// settings title.
		assertTrue(activity.mainFragment.isResumed());
		assertEquals(activity.getString(R.string.action_settings), activity.getActionBar().getTitle());
		assertNotNull(pref(R.string.pref_key_system_reset));
	}

	@Test
	public void wallpaperSwitchesAreStoredAndSurviveRestart() throws Exception {
		launch();
		PreferencesManager prefs = PreferencesManager.getInstance();
		// Fresh defaults have floatage and rain off, and reflections and feeding on.
		assertFalse(prefs.showFloatage || prefs.rainyMode);
		assertTrue(prefs.envReflectionsBoolean && prefs.feedKoi);
		// Each click toggles a check box and updates its PreferencesManager field at once, with no
		// restart.
		click(R.string.pref_key_environment_floatage);
		click(R.string.pref_key_environment_reflection);
		click(R.string.pref_key_environment_rain);
		click(R.string.pref_key_koi_feeds);
		assertTrue(prefs.showFloatage && prefs.rainyMode);
		assertFalse(prefs.envReflectionsBoolean || prefs.feedKoi);

		// After the restart the fields are read again from storage, and the check boxes show the
		// same stored values.
		restart();
		prefs = PreferencesManager.getInstance();
		assertTrue(prefs.showFloatage && prefs.rainyMode);
		assertFalse(prefs.envReflectionsBoolean || prefs.feedKoi);
		assertTrue(((CheckBoxPreference) pref(R.string.pref_key_environment_rain)).isChecked());
		assertFalse(((CheckBoxPreference) pref(R.string.pref_key_koi_feeds)).isChecked());
	}

	@Test
	public void cameraModesExcludeEachOther() throws Exception {
		launch();
		PreferencesManager prefs = PreferencesManager.getInstance();
		CheckBoxPreference manual = (CheckBoxPreference) pref(R.string.pref_key_camera_manual);
		CheckBoxPreference homescreen = (CheckBoxPreference) pref(R.string.pref_key_camera_homescreen);
		// Manual camera, which sets touchPan, is the default mode.
		assertTrue(prefs.touchPan && manual.isChecked());

		// Turning on the home-screen mode turns manual off, both in the fields and in the check
		// boxes.
		click(R.string.pref_key_camera_homescreen);
		assertTrue(prefs.pagePan && homescreen.isChecked());
		assertFalse(prefs.touchPan || manual.isChecked());

		click(R.string.pref_key_camera_manual);
		assertTrue(prefs.touchPan && manual.isChecked());
		assertFalse(prefs.pagePan || homescreen.isChecked());

		// turning one off leaves the other off too
		click(R.string.pref_key_camera_manual);
		assertFalse(prefs.touchPan || prefs.pagePan);

		restart();
		// The state with both modes off is stored rather than rebuilt from defaults, so it
		// survives the restart.
		assertFalse(PreferencesManager.getInstance().touchPan || PreferencesManager.getInstance().pagePan);
	}

	@Test
	public void powerSaverChoiceIsStoredAndShown() throws Exception {
		launch();
		ListPreference power = (ListPreference) pref(R.string.pref_key_device_power);
		// The power list starts at "1". Index 2 in its dialog stores "2", whose entry reads Power
		// saver.
		assertEquals("1", PreferencesManager.getInstance().powerSaver);
		choosePower(2);
		assertEquals("2", PreferencesManager.getInstance().powerSaver);
		// The summary shows the chosen entry's label, not its stored value.
		assertEquals("Power saver", power.getSummary());

		restart();
		assertEquals("2", PreferencesManager.getInstance().powerSaver);
		assertEquals("Power saver", pref(R.string.pref_key_device_power).getSummary());
	}

	private void choosePower(int index) {
		click(R.string.pref_key_device_power);
		// Picks the entry at that index in the list preference's dialog, and idle lets the change
		// be handled.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
		idle();
	}

	@Test
	public void resetRestoresDefaultsAndCancelChangesNothing() throws Exception {
		// Stored before launch, so PreferencesManager, which is made during launch, starts from
		// these values.
		SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
		// The theme "Pebbles" and the five switches turned on all differ from their defaults, so
		// the reset has something to undo.
		helper.putString(PreferenceChangedType.CURRENTTHEME.toString(), "Pebbles");
		for (PreferenceChangedType type : new PreferenceChangedType[] { PreferenceChangedType.CUSTOMBGENABLE,
				PreferenceChangedType.CUSTOMBGLOADED, PreferenceChangedType.SHOWSCHOOL, PreferenceChangedType.GYROENABLE,
				PreferenceChangedType.SHOWFLOATAGE }) {
			helper.putBoolean(type.toString(), true);
		}
		launch();
		click(R.string.pref_key_environment_rain);
		click(R.string.pref_key_koi_feeds);
		click(R.string.pref_key_camera_homescreen);
		// Power is set through index 0 before the reset, which then brings it back to "1".
		choosePower(0);
		KoiModel koi = new KoiModel();
		koi.species = "KOIA1";
		koi.size = KoiModel.KoiSize.SMALL;
		// A koi and an empty custom background file give the reset pond data to clear and a file
		// to delete.
		PondsManager.getInstance().getCurrentPond().addKoiModel(koi);
		File background = new File(activity.getFilesDir(), "koipond_custom_bg.png");
		new FileOutputStream(background).close();
		PreferencesManager prefs = PreferencesManager.getInstance();

		click(R.string.pref_key_system_reset);
		// The positive button leaves everything as it was: the changed fields, the koi and the
		// file all stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs.rainyMode && prefs.pagePan && prefs.customBgLoaded && prefs.schoolEnabled);
		assertEquals("Pebbles", prefs.theme);
		assertFalse(prefs.feedKoi || prefs.touchPan);
		assertEquals(1, PondsManager.getInstance().getCurrentPond().getKoiModels().size());
		assertTrue(background.exists());

		click(R.string.pref_key_system_reset);
		// The negative button performs the reset. Every field returns to PreferencesManager's
		// defaults, the check boxes follow, the background file is deleted, the pond is emptied
		// and a success toast shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Muddy", prefs.theme);
		assertFalse(prefs.bgUseCustomBoolean || prefs.customBgLoaded || prefs.showFloatage || prefs.rainyMode);
		assertFalse(prefs.schoolEnabled || prefs.gyroEnabled || prefs.pagePan);
		assertTrue(prefs.feedKoi && prefs.envReflectionsBoolean && prefs.touchPan);
		assertEquals("1", prefs.powerSaver);
		assertTrue(((CheckBoxPreference) pref(R.string.pref_key_camera_manual)).isChecked());
		assertFalse(((CheckBoxPreference) pref(R.string.pref_key_environment_rain)).isChecked());
		assertFalse(background.exists());
		assertTrue(PondsManager.getInstance().getCurrentPond().getKoiModels().isEmpty());
		assertEquals(activity.getString(R.string.reset_success_hint), ShadowToast.getTextOfLatestToast());

		// The empty pond and the default power are stored, so they still hold after a restart.
		restart();
		assertTrue(PondsManager.getInstance().getCurrentPond().getKoiModels().isEmpty());
		assertEquals("1", PreferencesManager.getInstance().powerSaver);
	}

	@Test
	public void shareRateAndAboutStartTheirIntents() {
		launch();
		// Share and rate both carry the app's store page, which is built from its package name.
		String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		click(R.string.pref_key_social_share);
		// Share and rate are started through the application and read from its shadow. About is
		// started from the activity and read from the activity's shadow.
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));

		click(R.string.pref_key_social_rate);
		Intent rate = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(storePage, rate.getDataString());

		click(R.string.pref_key_information_about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		// About opens the developer's page in the store.
		assertTrue(about.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
	}

	@Test
	public void baitsLineShowsCountAndDialogLeadsToStoreAndEarning() {
		launch();
		// The summary adds the bait count after its label, and 10 is the count before any award.
		assertEquals(activity.getString(R.string.pref_koi_baits_summary) + 10,
				pref(R.string.pref_key_koi_baits_iab).getSummary());
		click(R.string.pref_key_koi_baits_iab);
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// Choosing to buy in the dialog closes it and opens the store screen.
		dialog.findViewById(R.id.buy_baits_item).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.storeFragment.isAdded());

		// Back leaves the store and resumes the main screen.
		back();
		assertTrue(activity.mainFragment.isResumed());
		click(R.string.pref_key_koi_baits_iab);
		// Choosing to earn in the dialog opens the baits fragment.
		latestDialog().findViewById(R.id.earn_baits_item).performClick();
		idle();
		assertTrue(activity.baitsFragment.isAdded());
	}

	@Test
	public void baitsHintAtStartOpensTheDialog() {
		// With INITIAL_STATUS set to BAITS_HINT, the activity opens the baits dialog, with its
		// earn item, at start.
		launch(new Intent().putExtra("INITIAL_STATUS", KoiPondSettings.BAITS_HINT));
		assertTrue(latestDialog().isShowing());
		assertNotNull(latestDialog().findViewById(R.id.earn_baits_item));
	}

	@Test
	public void ownedItemsAreAskedAtStartAndPurchasesUpdateOpenScreens() {
		// Marked paid before launch, so the purchase sync run at start finds the item owned.
		IabHelper.markPaid("koipond_fish_school");
		launch();
		assertTrue(IABManager.getInstance().isFishSchoolPurchased());
		assertFalse(IABManager.getInstance().isBaitsPurchased());
		// An owned item's row takes the same plain widget as the rain check box instead of a buy
		// widget.
		assertEquals(pref(R.string.pref_key_environment_rain).getWidgetLayoutResource(),
				pref(R.string.pref_key_environment_fish_school_iab).getWidgetLayoutResource());

		// bought while the store is open: the main screen behind it shows it too
		click(R.string.pref_key_upgrades_store);
		// Set while the store is showing, so the main fragment behind it must still hear about the
		// purchase through its listener.
		IABManager.getInstance().setItemPurchaseStatus("koipond_baits", true);
		idle();
		// Bought baits show the infinity label after the summary text.
		assertEquals(activity.getString(R.string.pref_koi_baits_summary) + activity.getString(R.string.pref_koi_baits_infinity),
				pref(R.string.pref_key_koi_baits_iab).getSummary());
		// The row also loses its widget, so its layout resource is 0.
		assertEquals(0, pref(R.string.pref_key_koi_baits_iab).getWidgetLayoutResource());
	}
}
