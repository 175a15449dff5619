/*
 * Builds the main settings screen from an XML preference resource and keeps its rows in step with
 * stored settings and purchase state. Each toggle's new checked state is written through
 * SharedPreferenceHelper under a PreferenceChangedType name and then announced with
 * PreferencesManager.notifyPreferenceChanged. Purchase-gated rows show a buy widget until
 * IABManager reports them bought. updateIabPrefs rewrites those rows on resume and on every
 * purchase callback, and the callback is registered in onCreate and removed in onDestroy. Moves to
 * the store, themes, koi and baits screens go through the hosting KoiPondSettings activity. The
 * custom background goes from image pick to square crop to a private file, whose thumbnail is
 * shown in the picker row.
 */
package com.ln.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.models.BaitsManager;
import com.ln.models.PondsManager;
import com.ln.waterpond.PreferencesManager;
import com.ln.waterpond.PreferencesManager.PreferenceChangedType;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class MainPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener, IABManager.OnItemPuchasedListener {

	/**
	 * Checkbox that turns the custom background on. It shows the pref_buy widget until
	 * updateIabPrefs swaps in the ordinary checkbox widget after purchase.
	 */
	private CheckBoxPreference customBgIABPref;
	/**
	 * Picker row for the custom background image. updateIabPrefs adds it to the themes category or
	 * removes it, so it is listed only once the custom background is bought.
	 */
	private ImagePickerPreference imagePickerPref;
	/**
	 * Store page address built in onCreate from the package name. The share and rate intents both
	 * carry it, so it is set before either is built.
	 */
	private static String URL = "";

	/**
	 * Loads the preference tree, registers for purchase callbacks, seeds each toggle from
	 * PreferencesManager, and wires click, change and intent targets. Every findPreference call
	 * comes after addPreferencesFromResource, since the rows exist only once the resource is
	 * loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		URL = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();

		addPreferencesFromResource(R.xml.preferences);

		// Paired with removeListener in onDestroy, so purchase callbacks reach this fragment only
		// while it exists.
		IABManager.getInstance().addListener(this);
		IABManager.getInstance().syncFromIABServer();
		final PreferencesManager prefManager = PreferencesManager.getInstance();
		customBgIABPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_iab));
		customBgIABPref.setOnPreferenceClickListener(this);
		// pref_buy replaces the checkbox widget so the row reads as a buy button until it is
		// bought.
		customBgIABPref.setWidgetLayoutResource(R.layout.pref_buy);

		imagePickerPref = (ImagePickerPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_imagepicker));
		imagePickerPref.setOnPreferenceClickListener(this);

		// The thumbnail is decoded only when a cropped background has been saved; otherwise the
		// picker shows none.
		if (prefManager.customBgLoaded) {
			imagePickerPref.setThumbnail(getCustomBgThumbnail());
		}

		// Checked states come from PreferencesManager rather than the XML defaults, so each box
		// matches the value held there.
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_floatage));
		pref.setChecked(prefManager.showFloatage);
		pref.setOnPreferenceClickListener(this);

		pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_reflection));
		pref.setChecked(prefManager.envReflectionsBoolean);
		pref.setOnPreferenceClickListener(this);

		pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain));
		pref.setChecked(prefManager.rainyMode);
		pref.setOnPreferenceClickListener(this);

		pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_koi_feeds));
		pref.setChecked(prefManager.feedKoi);
		pref.setOnPreferenceClickListener(this);

		pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_manual));
		pref.setChecked(prefManager.touchPan);
		pref.setOnPreferenceClickListener(this);
		
		pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_homescreen));
		pref.setChecked(prefManager.pagePan);
		pref.setOnPreferenceClickListener(this);

		// The share and rate rows get attached intents and no click listener, so tapping them
		// starts the intent. FLAG_ACTIVITY_NEW_TASK lets the target open in its own task.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.pref_social_share));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, URL);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((PreferenceScreen) findPreference(getString(R.string.pref_key_social_share))).setIntent(shareIntent);

		Intent inRateGoogleMarket = new Intent(Intent.ACTION_VIEW);
		inRateGoogleMarket.setData(Uri.parse(URL));
		inRateGoogleMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		findPreference(getString(R.string.pref_key_social_rate)).setIntent(inRateGoogleMarket);

		findPreference(getString(R.string.pref_key_information_about)).setOnPreferenceClickListener(this);
		// The power setting is a list, so it is handled in onPreferenceChange rather than
		// onPreferenceClick.
		findPreference(getString(R.string.pref_key_device_power)).setOnPreferenceChangeListener(this);

		findPreference(getString(R.string.pref_key_system_reset)).setOnPreferenceClickListener(this);

		findPreference(getString(R.string.pref_key_themes_bg)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_koi_custom)).setOnPreferenceClickListener(this);

		findPreference(getString(R.string.pref_key_upgrades_store)).setOnPreferenceClickListener(this);

		// The three gated rows start with the buy widget, and updateIabPrefs swaps in the checkbox
		// widget for each one already bought.
		Preference iabPref = findPreference(getString(R.string.pref_key_environment_fish_school_iab));
		iabPref.setWidgetLayoutResource(R.layout.pref_buy);
		iabPref.setOnPreferenceClickListener(this);

		iabPref = findPreference(getString(R.string.pref_key_koi_baits_iab));
		iabPref.setWidgetLayoutResource(R.layout.pref_buy);
		iabPref.setOnPreferenceClickListener(this);

		iabPref = findPreference(getString(R.string.pref_key_device_gsensor_iab));
		iabPref.setWidgetLayoutResource(R.layout.pref_buy);
		iabPref.setOnPreferenceClickListener(this);

		// The launching intent can ask for the baits dialog at once by setting INITIAL_STATUS to
		// KoiPondSettings.BAITS_HINT. With no extras, or another value, nothing extra happens.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			int type = extras.getInt("INITIAL_STATUS");
			if (type == KoiPondSettings.BAITS_HINT)
				showBaitsDialog();
		}
	}

	/**
	 * Each time the screen returns, this resets the host's action bar title and icon and
	 * re-applies purchase state to the gated rows.
	 */
	@Override
	public void onResume(){
		super.onResume();
		KoiPondSettings activity = (KoiPondSettings) getActivity();
		activity.updateActionBar(R.string.action_settings, R.drawable.ic_launcher);
		updateIabPrefs();
	}

	/**
	 * Handles the two-step background flow. A successful pick starts a square crop written to
	 * koipond_custom_bg.png in the app's files directory. A successful crop marks the background
	 * loaded, notifies listeners and refreshes the thumbnail. Other requests, cancelled results,
	 * and picks with null data are ignored.
	 */
	protected void handleActivityResult(int request, int result, Intent data) {
		Activity activity = getActivity();
		if (request == Crop.REQUEST_PICK && result == Activity.RESULT_OK && data != null) {
			Uri dest = Uri.fromFile(new File(activity.getFilesDir(), "koipond_custom_bg.png"));
			Crop.of(data.getData(), dest).asSquare().start(activity);
		} else if (request == Crop.REQUEST_CROP && result == Activity.RESULT_OK) {
			// The cropped image is read back from the fixed destination file, so only the request
			// and result codes matter here.
			SharedPreferenceHelper.getInstance().putBoolean(PreferenceChangedType.CUSTOMBGLOADED.toString(), true);
			PreferencesManager.getInstance().notifyPreferenceChanged((PreferenceChangedType.CUSTOMBGLOADED));
			imagePickerPref.setThumbnail(getCustomBgThumbnail());
		}
	}

	/**
	 * Decodes the saved background in two passes: bounds only first, then at a sample size aiming
	 * for about 128x128 pixels. Returns null if the file is missing or cannot be decoded, and
	 * callers pass that null to setThumbnail.
	 */
	private Bitmap getCustomBgThumbnail() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		Uri uri = Uri.fromFile(new File(getActivity().getFilesDir(), "koipond_custom_bg.png"));
		final String filePath = uri.getPath();
		BitmapFactory.decodeFile(filePath, options);

		// The pixel budget is 128 * 128 = 16384. inJustDecodeBounds must be cleared before the
		// second decode, or that decode also returns no bitmap.
		options.inSampleSize = computeSampleSize(options, 128 * 128);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	// Sample size so that the decoded image has at most maxPixels pixels:
	// a power of two up to 8, above that a multiple of 8.
	private int computeSampleSize(BitmapFactory.Options options, int maxPixels) {
		// Example: a 3000x2000 image gives 6000000 / 16384 ≈ 366.2, square root ≈ 19.1, ceiling
		// 20. A 1024x1024 image gives exactly 8. The double cast keeps the width-height product
		// from overflowing int.
		int candidate = (int) Math.ceil(Math.sqrt((double) options.outWidth * options.outHeight / maxPixels));
		// Above 8, round up to a multiple of 8: 20 becomes (20 + 7) / 8 * 8 = 24.
		if (candidate > 8) {
			return (candidate + 7) / 8 * 8;
		}
		// At 8 or below, round up to the next power of two: 3 becomes 4, 8 stays 8, and 0 or 1
		// gives 1.
		int round = 1;
		while (round < candidate) {
			round <<= 1;
		}
		return round;
	}

	/**
	 * Dispatches on the clicked key through separate if checks. The framework toggles a checkbox
	 * before calling this listener, so isChecked() is already the new state.
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		String key = preference.getKey();
		final KoiPondSettings activity = (KoiPondSettings) getActivity();
		final PreferencesManager prefManager = PreferencesManager.getInstance();
		final SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();

		// The store, themes and koi rows only switch fragments through the host activity; nothing
		// is stored.
		if (key.equals(getString(R.string.pref_key_upgrades_store))) {
			activity.switchFragment(activity.mainFragment, activity.storeFragment);
		}

		// Once baits are bought, a click does nothing. Before that, it opens the buy-or-earn
		// dialog.
		if (key.equals(getString(R.string.pref_key_koi_baits_iab))) {
			if (!IABManager.getInstance().isBaitsPurchased()) {
				showBaitsDialog();
			}
		}

		// The pick result comes back through handleActivityResult as Crop.REQUEST_PICK.
		if (key.equals(getString(R.string.pref_key_themes_bg_custom_imagepicker))) {
			Crop.pickImage(activity);
		}

		// For gated toggles, a bought item has its new state stored and announced. An unbought
		// item opens the store instead and saves nothing.
		if (key.equals(getString(R.string.pref_key_environment_fish_school_iab))) {
			if (IABManager.getInstance().isFishSchoolPurchased()) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				helper.putBoolean(PreferenceChangedType.SHOWSCHOOL.toString(), pref.isChecked());
				prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWSCHOOL);
			} else {
				activity.switchFragment(activity.mainFragment, activity.storeFragment);
			}
		}

		if (key.equals(getString(R.string.pref_key_device_gsensor_iab))) {
			if (IABManager.getInstance().isGyroSensorPurchased()) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				helper.putBoolean(PreferenceChangedType.GYROENABLE.toString(), pref.isChecked());
				prefManager.notifyPreferenceChanged(PreferenceChangedType.GYROENABLE);
			} else {
				activity.switchFragment(activity.mainFragment, activity.storeFragment);
			}
		}

		if (key.equals(getString(R.string.pref_key_themes_bg))) {
			activity.switchFragment(activity.mainFragment, activity.themesFragment);
		}

		if (key.equals(getString(R.string.pref_key_koi_custom))) {
			activity.switchFragment(activity.mainFragment, activity.koiFragment);
		}

		// Each plain toggle stores its new state under its PreferenceChangedType name, then
		// notifies so listeners reread the value.
		if (key.equals(getString(R.string.pref_key_environment_floatage))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.SHOWFLOATAGE.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWFLOATAGE);
		}

		if (key.equals(getString(R.string.pref_key_environment_reflection))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.SHOWREFLECTION.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWREFLECTION);
		}

		if (key.equals(getString(R.string.pref_key_environment_rain))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.RAINYMODE.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.RAINYMODE);
		}

		if (key.equals(getString(R.string.pref_key_koi_feeds))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.FEEDKOI.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.FEEDKOI);
		}

		// Touch panning and home-screen panning exclude each other. The check reads
		// PreferencesManager's fields after the notify, and if both are on it unchecks, stores
		// false for and announces the other mode.
		if (key.equals(getString(R.string.pref_key_camera_manual))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.TOUCHPAN.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.TOUCHPAN);
			if (prefManager.touchPan && prefManager.pagePan) {
				CheckBoxPreference pref1 = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_homescreen));
				pref1.setChecked(false);
				helper.putBoolean(PreferenceChangedType.PAGEPAN.toString(), false);
				prefManager.notifyPreferenceChanged(PreferenceChangedType.PAGEPAN);
			}
		}
		
		// Mirror of the touch-pan branch: turning on home-screen panning clears touch panning.
		if (key.equals(getString(R.string.pref_key_camera_homescreen))) {
			CheckBoxPreference pref = (CheckBoxPreference) preference;
			helper.putBoolean(PreferenceChangedType.PAGEPAN.toString(), pref.isChecked());
			prefManager.notifyPreferenceChanged(PreferenceChangedType.PAGEPAN);
			if (prefManager.touchPan && prefManager.pagePan) {
				CheckBoxPreference pref1 = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_manual));
				pref1.setChecked(false);
				helper.putBoolean(PreferenceChangedType.TOUCHPAN.toString(), false);
				prefManager.notifyPreferenceChanged(PreferenceChangedType.TOUCHPAN);
			}
		}

		if (key.equals(getString(R.string.pref_key_information_about))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
			getActivity().startActivity(intent);
		}

		// Besides storing the toggle, this enables the picker row only while the custom background
		// is on.
		if (key.equals(getString(R.string.pref_key_themes_bg_custom_iab))) {
			if (IABManager.getInstance().isCustumBgPurchased()) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				boolean isChecked = pref.isChecked();
				helper.putBoolean(PreferenceChangedType.CUSTOMBGENABLE.toString(), isChecked);
				prefManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGENABLE);
				imagePickerPref.setEnabled(isChecked);
			} else {
				activity.switchFragment(activity.mainFragment, activity.storeFragment);
			}
		}

		// Nothing changes until the confirm-labelled button is pressed. The cancel-labelled button
		// only closes the dialog.
		if (key.equals(getString(R.string.pref_key_system_reset))) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.pref_system_reset));
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(R.string.reset_dialog_message);
			dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Restores each default in the same order of steps: store, notify, then update
					// the visible widget, so storage, listeners and screen agree.
					helper.putString(PreferenceChangedType.CURRENTTHEME.toString(),"Muddy");
					prefManager.notifyPreferenceChanged(PreferenceChangedType.CURRENTTHEME);
					
					helper.putBoolean(PreferenceChangedType.CUSTOMBGENABLE.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGENABLE);
					
					helper.putBoolean(PreferenceChangedType.CUSTOMBGLOADED.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGLOADED);
					
					// The crop file is deleted along with clearing its loaded flag, and below the
					// picker is disabled and its thumbnail cleared.
					getActivity().deleteFile("koipond_custom_bg.png");
					
					CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_themes_bg_custom_iab));
					if (pref != null) {
						pref.setChecked(false);
						imagePickerPref.setEnabled(false);
						imagePickerPref.setThumbnail(null);
					}
					
                    PondsManager.getInstance().getCurrentPond().reset();
					
					helper.putBoolean(PreferenceChangedType.FEEDKOI.toString(), true);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.FEEDKOI);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_koi_feeds));
					pref.setChecked(true);
					
					helper.putBoolean(PreferenceChangedType.SHOWREFLECTION.toString(), true);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWREFLECTION);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_reflection));
					pref.setChecked(true);
					
					helper.putBoolean(PreferenceChangedType.SHOWFLOATAGE.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWFLOATAGE);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_floatage));
					pref.setChecked(false);
					
					helper.putBoolean(PreferenceChangedType.RAINYMODE.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.RAINYMODE);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain));
					pref.setChecked(false);
					
					helper.putBoolean(PreferenceChangedType.SHOWSCHOOL.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.SHOWSCHOOL);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_fish_school_iab));
					pref.setChecked(false);
					
					helper.putBoolean(PreferenceChangedType.GYROENABLE.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.GYROENABLE);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_device_gsensor_iab));
					pref.setChecked(false);
					
					// The power value is a string. "1" is both stored and set on the list so the
					// two match.
					helper.putString(PreferenceChangedType.POWERSAVER.toString(), "1");
					prefManager.notifyPreferenceChanged(PreferenceChangedType.POWERSAVER);
					final ListPreference listPref = (ListPreference) findPreference(getString(R.string.pref_key_device_power));
					listPref.setValue("1");
				
					helper.putBoolean(PreferenceChangedType.PAGEPAN.toString(), false);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.PAGEPAN);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_homescreen));
					pref.setChecked(false);
					
					// Touch panning ends on and home-screen panning off, which keeps the two pan
					// modes exclusive.
					helper.putBoolean(PreferenceChangedType.TOUCHPAN.toString(), true);
					prefManager.notifyPreferenceChanged(PreferenceChangedType.TOUCHPAN);
					pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_camera_manual));
					pref.setChecked(true);
					
					Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.reset_success_hint),
                            Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			});
			dialog.setPositiveButton(R.string.cancel, null);
			dialog.create().show();
		}

		// False is returned for every key, so no click is reported as consumed.
		return false;
	}

	/**
	 * Stores the chosen power value, sets it on the list and notifies. Returning false tells the
	 * framework not to apply the change itself, which is why setValue is called here by hand.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(getString(R.string.pref_key_device_power))) {
			SharedPreferenceHelper.getInstance().putString(PreferenceChangedType.POWERSAVER.toString(),
					(String) newValue);
			ListPreference pref = (ListPreference) preference;
			pref.setValue((String) newValue);
			PreferencesManager.getInstance().notifyPreferenceChanged(PreferenceChangedType.POWERSAVER);
		}
		return false;
	}

	/**
	 * Rewrites the gated rows from IABManager state. Bought items lose the buy widget and show
	 * their stored checked state, while unbought fish-school and gyro rows are left as they are.
	 */
	private void updateIabPrefs() {
		PreferencesManager prefManager = PreferencesManager.getInstance();
		// The rain checkbox's widget layout is borrowed as the ordinary checkbox widget, to
		// replace pref_buy on bought items.
		int layoutId = ((CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_rain)))
				.getWidgetLayoutResource();

		// Baits have no checkbox. Once bought, the widget is removed (0) and the summary gets the
		// infinity suffix; otherwise the summary shows the count from BaitsManager.
		Preference pref = findPreference(getString(R.string.pref_key_koi_baits_iab));
		if (IABManager.getInstance().isBaitsPurchased()) {
			pref.setWidgetLayoutResource(0);
			pref.setSummary(getString(R.string.pref_koi_baits_summary) + getString(R.string.pref_koi_baits_infinity));
		} else {
			pref.setSummary(getString(R.string.pref_koi_baits_summary)
					+ BaitsManager.getInstance().getBaitsNum());
		}

		// The picker row is added to the themes category only when the custom background is
		// bought, and removed otherwise. Re-running this on each resume keeps the listing in step.
		PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_key_themes));
		if (IABManager.getInstance().isCustumBgPurchased()) {
			customBgIABPref.setWidgetLayoutResource(layoutId);
			customBgIABPref.setChecked(prefManager.bgUseCustomBoolean);
			imagePickerPref.setEnabled(prefManager.bgUseCustomBoolean);
			category.addPreference(imagePickerPref);
		} else {
			category.removePreference(imagePickerPref);
		}

		if (IABManager.getInstance().isFishSchoolPurchased()) {
			pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_environment_fish_school_iab));
			pref.setWidgetLayoutResource(layoutId);
			((CheckBoxPreference) pref).setChecked(prefManager.schoolEnabled);
		}

		if (IABManager.getInstance().isGyroSensorPurchased()) {
			pref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_device_gsensor_iab));
			pref.setWidgetLayoutResource(layoutId);
			((CheckBoxPreference) pref).setChecked(prefManager.gyroEnabled);
		}
	}

	/**
	 * Any purchase, whatever its key, triggers a full refresh of the gated rows.
	 */
	@Override
	public void onItemPurchased(String key) {
		updateIabPrefs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops purchase callbacks reaching this fragment once it is destroyed.
		IABManager.getInstance().removeListener(this);
	}

	/**
	 * Shows a dialog with no title and two choices: buy baits in the store, or go to the
	 * earn-baits screen. Either choice switches fragments through the host and dismisses the
	 * dialog.
	 */
	private void showBaitsDialog() {
		final KoiPondSettings prefActivity = (KoiPondSettings) getActivity();
		final Dialog dialog = new Dialog(prefActivity, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout container = new FrameLayout(prefActivity);
		// The throwaway FrameLayout only supplies layout params for inflation. attachToRoot is
		// false, so setContentView is what adds the view to the dialog.
		View view = LayoutInflater.from(prefActivity).inflate(R.layout.baits_dialog, container, false);
		dialog.setContentView(view);
		// Set after setContentView, these make the dialog span the screen width and fit its
		// content height.
		ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
		dialog.show();

		view.findViewById(R.id.buy_baits_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.storeFragment);
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.earn_baits_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				prefActivity.switchFragment(prefActivity.mainFragment, prefActivity.baitsFragment);
				dialog.dismiss();
			}
		});
	}
}
