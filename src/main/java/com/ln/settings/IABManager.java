/*
 * Records which store items are owned, as booleans keyed by a prefix plus the sku. It tells every
 * registered listener when one of them changes. syncFromIABServer starts an IabHelper and, once
 * setup succeeds, asks it for the owned skus. Each sku then goes through setItemPurchaseStatus,
 * which stores the flag and notifies.
 */
package com.ln.settings;

import com.ln.billing.IabHelper;
import com.ln.billing.IabResult;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.livewallpaperkoipond.KoiPondApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Which store items are owned. The state is kept in SharedPreferenceHelper, and only the billing
 * service's answer sets it.
 */
public class IABManager {

	public interface OnItemPuchasedListener {
		void onItemPurchased(String sku);
	}

	private static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * For example, the sku "koipond_baits" is stored under "IAB_PURCHASED_koipond_baits".
	 */
	private static final String PURCHASED_PREFIX = "IAB_PURCHASED_";
	private static IABManager instance;
	private final List<OnItemPuchasedListener> listeners = new ArrayList<OnItemPuchasedListener>();

	public static IABManager getInstance() {
		if (instance == null) {
			instance = new IABManager();
		}
		return instance;
	}

	public void addListener(OnItemPuchasedListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnItemPuchasedListener listener) {
		listeners.remove(listener);
	}

	public boolean isItemPurchased(String sku) {
		return SharedPreferenceHelper.getInstance().getBoolean(PURCHASED_PREFIX + sku, false);
	}

	public void setItemPurchaseStatus(String sku, boolean purchased) {
		// Does nothing when the status is unchanged, so listeners hear only real changes and a
		// sync that repeats an owned sku fires nothing.
		if (isItemPurchased(sku) == purchased) {
			return;
		}
		SharedPreferenceHelper.getInstance().putBoolean(PURCHASED_PREFIX + sku, purchased);
		// Looping over a copy lets a listener add or remove listeners inside its own callback
		// without a ConcurrentModificationException.
		for (OnItemPuchasedListener listener : new ArrayList<OnItemPuchasedListener>(listeners)) {
			listener.onItemPurchased(sku);
		}
	}

	public boolean isCustumBgPurchased() {
		return isItemPurchased("koipond_custom_bg");
	}

	public boolean isBaitsPurchased() {
		return isItemPurchased("koipond_baits");
	}

	public boolean isFishSchoolPurchased() {
		return isItemPurchased("koipond_fish_school");
	}

	public boolean isGyroSensorPurchased() {
		return isItemPurchased("koipond_gyro_sensor");
	}

	public boolean isThemePack1Purchased() {
		return isItemPurchased("koipond_theme_pack_1");
	}

	/**
	 * Marks every sku that the billing service reports as owned.
	 */
	public void syncFromIABServer() {
		final IabHelper iabHelper = new IabHelper(KoiPondApplication.getContext(), KEY);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup or query changes nothing, and the sync only ever sets flags to
				// true.
				if (result.isSuccess()) {
					iabHelper.queryOwnedSkusAsync(new IabHelper.OnOwnedSkusQueriedListener() {
						@Override
						public void onOwnedSkusQueried(IabResult result, List<String> ownedSkus) {
							if (result.isSuccess()) {
								for (String sku : ownedSkus) {
									setItemPurchaseStatus(sku, true);
								}
							}
						}
					});
				}
			}
		});
	}
}
