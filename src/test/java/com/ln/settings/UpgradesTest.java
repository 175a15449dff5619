/*
 * Drives the settings activity under Robolectric through the paid upgrades: the themes list, the
 * fish school, gyro and custom-background switches, the gallery-then-crop picker and the store
 * grid. The IabHelper stub treats an sku as paid only after markPaid, so each test that needs a
 * purchase marks it before launch(), and the assertions after restart() check that choices were
 * stored.
 */
package com.ln.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.billing.IabHelper;
import com.ln.models.BaitsManager;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.waterpond.PreferencesManager;
import com.ln.waterpond.PreferencesManager.PreferenceChangedType;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class UpgradesTest extends KoiPondTestBase {

	@Test
	public void themesListShowsStatesAndPickingOneStoresIt() throws Exception {
		launch();
		// notifyPreferenceChanged carries only the type, so the new value has to be in shared
		// preferences before it is announced.
		SharedPreferenceHelper.getInstance().putBoolean(PreferenceChangedType.CUSTOMBGENABLE.toString(), true);
		PreferencesManager.getInstance().notifyPreferenceChanged(PreferenceChangedType.CUSTOMBGENABLE);
		click(R.string.pref_key_themes_bg);
		ListView list = (ListView) activity.themesFragment.getView().findViewById(R.id.themes_listview);
		ListAdapter adapter = list.getAdapter();
		// Three rows: two themes and a third whose checkbox is hidden and which, tapped below,
		// opens the store.
		assertEquals(3, adapter.getCount());
		assertEquals("Muddy pond", title(adapter, 0));
		assertTrue(checkbox(adapter, 0).isChecked());
		assertFalse(checkbox(adapter, 1).isChecked());
		assertEquals(View.GONE, checkbox(adapter, 2).getVisibility());
		// Row 2 is built once by recycling row 0's view and once from scratch, and equal title
		// padding shows the adapter resets layout when it reuses another row's convertView.
		View recycled = adapter.getView(2, adapter.getView(0, null, list), list).findViewById(R.id.backgroundTitle);
		View fresh = adapter.getView(2, null, list).findViewById(R.id.backgroundTitle);
		assertEquals(fresh.getPaddingLeft(), recycled.getPaddingLeft());
		assertEquals(fresh.getPaddingTop(), recycled.getPaddingTop());

		// The view is null, so the click must work from position alone: store that row's title as
		// the theme, switch the custom background off and move the check.
		list.performItemClick(null, 1, 1);
		assertEquals("Pebbles", PreferencesManager.getInstance().theme);
		assertFalse(PreferencesManager.getInstance().bgUseCustomBoolean);
		assertFalse(checkbox(adapter, 0).isChecked());
		assertTrue(checkbox(adapter, 1).isChecked());

		list.performItemClick(null, 2, 2);
		// idle() lets the store fragment's transaction run before it is checked; the theme stays
		// Pebbles because row 2 selects nothing.
		idle();
		assertTrue(activity.storeFragment.isAdded());
		assertEquals("Pebbles", PreferencesManager.getInstance().theme);

		restart();
		assertEquals("Pebbles", PreferencesManager.getInstance().theme);
	}

	/**
	 * Inflates a new row each call with no convertView, so reads made after a click show the
	 * adapter's current state.
	 */
	private String title(ListAdapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.backgroundTitle)).getText().toString();
	}

	private CheckBox checkbox(ListAdapter adapter, int position) {
		return (CheckBox) adapter.getView(position, null, null).findViewById(R.id.checkbox);
	}

	@Test
	public void unpurchasedUpgradesOpenTheStoreAndStoreNothing() {
		launch();
		// No sku is marked paid, so each click must open the store; back() leaves it before the
		// next key is clicked.
		for (int key : new int[] { R.string.pref_key_themes_bg_custom_iab, R.string.pref_key_environment_fish_school_iab,
				R.string.pref_key_device_gsensor_iab }) {
			click(key);
			assertTrue(activity.storeFragment.isAdded());
			back();
		}
		PreferencesManager prefs = PreferencesManager.getInstance();
		assertFalse(prefs.bgUseCustomBoolean || prefs.schoolEnabled || prefs.gyroEnabled);
		// Unpaid, the image picker is not on the screen at all; once paid it is present but starts
		// disabled.
		assertNull(pref(R.string.pref_key_themes_bg_custom_imagepicker));
	}

	@Test
	public void purchasedSchoolAndGyroSwitchesAreStored() throws Exception {
		// The stub copies the paid set when an owned-sku query is made, so the marks must come
		// before any query the activity makes.
		IabHelper.markPaid("koipond_fish_school");
		IabHelper.markPaid("koipond_gyro_sensor");
		launch();
		click(R.string.pref_key_environment_fish_school_iab);
		click(R.string.pref_key_device_gsensor_iab);
		assertFalse(activity.storeFragment.isAdded());
		assertTrue(PreferencesManager.getInstance().schoolEnabled && PreferencesManager.getInstance().gyroEnabled);

		restart();
		assertTrue(((CheckBoxPreference) pref(R.string.pref_key_environment_fish_school_iab)).isChecked());
		assertTrue(((CheckBoxPreference) pref(R.string.pref_key_device_gsensor_iab)).isChecked());
	}

	@Test
	public void customBackgroundIsPickedCroppedAndShown() throws Exception {
		IabHelper.markPaid("koipond_custom_bg");
		launch();
		Preference picker = pref(R.string.pref_key_themes_bg_custom_imagepicker);
		assertNotNull(picker);
		assertFalse(picker.isEnabled());
		click(R.string.pref_key_themes_bg_custom_iab);
		assertTrue(PreferencesManager.getInstance().bgUseCustomBoolean);
		assertTrue(picker.isEnabled());

		click(R.string.pref_key_themes_bg_custom_imagepicker);
		// Robolectric records activities started for result instead of running them; this takes
		// the gallery request so its result can be fed back with receiveResult.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(1, crop.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.getIntExtra("aspect_y", 0));

		// The crop activity never runs here, so the test writes its output itself: a 512 by 512
		// PNG in the files dir under the name the background is to be read from.
		File cropped = new File(activity.getFilesDir(), "koipond_custom_bg.png");
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The crop result carries no data, so the background has to be loaded from that fixed file
		// rather than from the intent.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(PreferencesManager.getInstance().customBgLoaded);
		View row = picker.getView(null, activity.mainFragment.getListView());
		assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());

		restart();
		row = pref(R.string.pref_key_themes_bg_custom_imagepicker).getView(null, activity.mainFragment.getListView());
		assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
	}

	@Test
	public void storeShowsItemsAndBuyingAsksTheBillingService() {
		launch();
		click(R.string.pref_key_upgrades_store);
		GridView grid = (GridView) activity.storeFragment.getView().findViewById(R.id.items_gridview);
		ListAdapter adapter = grid.getAdapter();
		String[] baitsPack = activity.getResources().getStringArray(R.array.baits_pack);
		// Grid position 1 is the baits pack; its title, summary and price come from baits_pack in
		// that order, with a dollar sign after the price.
		View baits = adapter.getView(1, null, grid);
		assertNotNull(((ImageView) baits.findViewById(R.id.itemPreviewImage)).getDrawable());
		assertEquals(baitsPack[0], ((TextView) baits.findViewById(R.id.title)).getText().toString());
		assertEquals(baitsPack[1], ((TextView) baits.findViewById(R.id.itemSummary)).getText().toString());
		assertEquals(baitsPack[2] + "$", ((TextView) baits.findViewById(R.id.itemPrice)).getText().toString());

		// Unpaid, the stub fails with a message that names the sku, and the toast must contain it.
		baits.findViewById(R.id.itemPrice).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("koipond_baits"));
		assertFalse(IABManager.getInstance().isBaitsPurchased());

		IabHelper.markPaid("koipond_baits");
		baits.findViewById(R.id.itemPrice).performClick();
		assertTrue(IABManager.getInstance().isBaitsPurchased());
		assertEquals(activity.getString(R.string.purchased),
				((TextView) adapter.getView(1, null, grid).findViewById(R.id.itemPrice)).getText().toString());
		int baitsNum = BaitsManager.getInstance().getBaitsNum();
		BaitsManager.getInstance().award(BaitsManager.BaitQuantity.BONUS);
		// Once baits are bought, a bonus award leaves the count unchanged, and the count is above
		// a million.
		assertEquals(baitsNum, BaitsManager.getInstance().getBaitsNum());
		assertTrue(baitsNum > 1000000);
	}
}
