/*
 * Shows a grid of purchasable upgrades and runs their in-app billing purchases. onCreate registers
 * with IABManager and starts an asynchronous billing setup. onCreateView builds two index-aligned
 * lists from sku-keyed resources and binds them through StoreAdapter. A click on an unpurchased
 * item either launches the purchase flow at once or parks the sku in cachedSku until setup
 * succeeds. A finished purchase is recorded in IABManager, onItemPurchased rebuilds the lists and
 * redraws the grid, and handleActivityResult hands activity results to the billing helper.
 */
package com.ln.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.billing.IabHelper;
import com.ln.billing.IabResult;
import com.ln.billing.Purchase;
import com.ln.livewallpaperkoipond.KoiPondApplication;
import com.ln.models.BaitsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends PreferenceFragment implements IABManager.OnItemPuchasedListener {

	/**
	 * Passed to launchPurchaseFlow so the helper can match the activity result that comes back
	 * through handleActivityResult.
	 */
	static private final int PURCHASE_REQUEST_CODE = 10001;
	private IabHelper iabHelper;
	private String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Becomes true only on a successful setup; until then clicks are deferred through cachedSku
	 * instead of purchased.
	 */
	private boolean iabHelperSetUp;
	/**
	 * Parallel to to: the data key at index i is bound to the view id at index i, and
	 * builditemMapList fills rows with these same keys.
	 */
	private final String[] from = new String[] { "Preview", "Title", "Price", "Summary" };
	private final int[] to = new int[] { R.id.itemPreviewImage, android.support.v4.R.id.title, R.id.itemPrice,
			R.id.itemSummary };
	/**
	 * itemMapList and itemModelList are rebuilt together and stay index-aligned, so an adapter
	 * position addresses both.
	 */
	private List<Map<String, Object>> itemMapList = new ArrayList<Map<String, Object>>();
	private List<PurchaseItemModel> itemModelList = new ArrayList<PurchaseItemModel>();
	private GridView itemsGridView;
	/**
	 * Holds only the most recent sku clicked before setup finished; an earlier deferred click is
	 * overwritten.
	 */
	private String cachedSku;

	/**
	 * Every sku passed to addItemModel needs an entry in both maps, because a missing entry yields
	 * null, which fails when unboxed or used as a resource id.
	 */
	private Map<String, Integer> skuPreviewMap = new SkuPreviewMap();
	private Map<String, Integer> skuResMap = new SkuResMap();

	private class SkuPreviewMap extends HashMap<String, Integer> {
		private static final long serialVersionUID = 1L;

		public SkuPreviewMap() {
			super();

			put("koipond_custom_bg", R.drawable.purchase_custombg);
			put("koipond_baits", R.drawable.purchase_baits);
			put("koipond_koi_pack_1", R.drawable.purchase_koipack1);
			put("koipond_gyro_sensor", R.drawable.purchase_sensor);
			put("koipond_fish_school", R.drawable.purchase_school);
			put("koipond_fish_school", R.drawable.purchase_school);
		}
	}

	private class SkuResMap extends HashMap<String, Integer> {
		private static final long serialVersionUID = 1L;

		public SkuResMap() {
			super();

			put("koipond_custom_bg", R.array.custom_bg_pack);
			put("koipond_baits", R.array.baits_pack);
			put("koipond_koi_pack_1", R.array.koi_pack1);
			put("koipond_gyro_sensor", R.array.gyro_sensor_pack);
			put("koipond_fish_school", R.array.fish_school_pack);
			put("koipond_fish_school", R.array.fish_school_pack);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		cachedSku = null;

		// Registers for purchase callbacks; the matching removeListener call is in onDestroy.
		IABManager.getInstance().addListener(this);

		// initialize In App Billing
		iabHelperSetUp = false;
		Context context = KoiPondApplication.getContext();
		iabHelper = new IabHelper(context, key);

		// Setup completes asynchronously, and its outcome arrives at SetupFinishedListener.
		iabHelper.startSetup(new SetupFinishedListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (iabHelperSetUp == true) {
		}

		IABManager.getInstance().removeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assumes the hosting activity is KoiPondSettings; any other host fails this cast.
		KoiPondSettings settings = (KoiPondSettings) getActivity();
		settings.updateActionBar(R.string.pref_upgrades_store, R.drawable.store);

		Typeface centuryGothicTF = Typeface.createFromAsset(settings.getAssets(), "fonts/century-gothic.ttf");
		Typeface elephantTF = Typeface.createFromAsset(settings.getAssets(), "fonts/elephant.ttf");

		// The lists are rebuilt before the adapter is created, so each status reflects IABManager
		// at the moment the view is created.
		builditemMapList();

		View view = inflater.inflate(R.layout.store, container, false);
		itemsGridView = (GridView) view.findViewById(R.id.items_gridview);
		itemsGridView.setAdapter(new StoreAdapter(getActivity(), itemMapList, R.layout.koistore_item, from, to, elephantTF,
				centuryGothicTF));
		return view;
	}

	private void builditemMapList() {

		// Both lists are cleared in place because the adapter keeps a reference to itemMapList and
		// is refreshed only through invalidateViews.
		itemMapList.clear();
		itemModelList.clear();
		addItemModel("koipond_custom_bg");
		addItemModel("koipond_baits");
		addItemModel("koipond_koi_pack_1");
		addItemModel("koipond_gyro_sensor");
		addItemModel("koipond_fish_school");
		addItemModel("koipond_fish_school");

		for (PurchaseItemModel itemModel : itemModelList) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(from[0], itemModel.previewImageId);
			dataMap.put(from[1], itemModel.title);
			// The shown price is "$ " followed by the float, for example 2.99 becomes "$ 2.99";
			// getView later overwrites the text of the button bound to this key.
			dataMap.put(from[2], "$ " + itemModel.price);
			dataMap.put(from[3], itemModel.summary);
			itemMapList.add(dataMap);
		}
	}

	private void addItemModel(String itemName) {
		PurchaseItemModel itemModel = new PurchaseItemModel();

		itemModel.key = itemName;
		itemModel.previewImageId = skuPreviewMap.get(itemName);
		// The string array must hold the title, the summary and the price at indexes 0, 1 and 2.
		String[] info = getResources().getStringArray(skuResMap.get(itemName));
		itemModel.title = info[0];
		itemModel.summary = info[1];
		// An unparseable price does not abort the build; the model keeps whatever price it started
		// with.
		try {
			itemModel.price = Float.parseFloat(info[2]);
		} catch (Exception e) {
			;
		}

		// Status is read from IABManager when the list is built, not tracked live.
		if (IABManager.getInstance().isItemPurchased(itemModel.key))
			itemModel.status = PurchaseStatus.PURCHASED;
		else
			itemModel.status = PurchaseStatus.UNPURCHASED;

		itemModelList.add(itemModel);
	}

	public void purchaseItem(String sku) {
		try {

			// The result comes back to PurchaseFinishedListener; a failure to launch is only
			// logged.
			iabHelper.launchPurchaseFlow(getActivity(), sku, PURCHASE_REQUEST_CODE, new PurchaseFinishedListener());
		} catch (Exception e) {
			Log.e("IAB", e.getMessage());
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("IAB", e.getMessage());
		}

	}

	@Override
	public void onItemPurchased(String sku) {
		// update ui
		if (itemsGridView != null) {
			builditemMapList();
			itemsGridView.invalidateViews();
		}
	}

	class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

		@Override
		public void onIabSetupFinished(IabResult result) {
			// On failure the flag stays false, so later clicks keep overwriting cachedSku and no
			// purchase is launched.
			if (result.isSuccess()) {
				iabHelperSetUp = true;
				if (cachedSku != null)
					purchaseItem(cachedSku);
			}
		}
	}

	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure())
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();

			if (result.isSuccess()) {
				// Records the bought sku; the baits check that follows reads the overall baits
				// status, not only this sku.
				IABManager.getInstance().setItemPurchaseStatus(purchase.getSku(), true);

				if (IABManager.getInstance().isBaitsPurchased()) {
					BaitsManager.getInstance().setInfiniteBaits();
				}
			}
		}
	}

	/**
	 * SimpleAdapter binds the row texts and the preview from the from/to keys, and getView then
	 * applies the fonts and the per-status button state.
	 */
	class StoreAdapter extends SimpleAdapter {

		class PurchaseClickListener implements View.OnClickListener {
			private final int position;

			PurchaseClickListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				// The position captured when the row was bound indexes itemModelList, which stays
				// aligned with the adapter data.
				String sku = itemModelList.get(position).key;

				// purchase now, or once billing setup has finished
				if (iabHelperSetUp == true) {
					purchaseItem(sku);
				} else {
					cachedSku = sku;
				}
			}
		}

		private final Typeface elephantTypeface;
		private final Typeface typeface;

		StoreAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				Typeface elephantTypeface, Typeface typeface) {
			super(context, data, resource, from, to);
			this.elephantTypeface = elephantTypeface;
			this.typeface = typeface;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);

			// The price view is a Button, so the text bound from the Price key is replaced below
			// according to the item's status.
			Button purchaseButton = (Button) v.findViewById(R.id.itemPrice);
			purchaseButton.setTypeface(elephantTypeface);

			TextView titleTextView = (TextView) v.findViewById(android.support.v4.R.id.title);
			TextView summaryTextView = (TextView) v.findViewById(R.id.itemSummary);

			// The gothic typeface is applied to the title and summary only when
			// KoiPondSettings.useGothic is set.
			if (KoiPondSettings.useGothic == true) {
				titleTextView.setTypeface(typeface);
				summaryTextView.setTypeface(typeface);
			}

			View.OnClickListener purchaseListener = new PurchaseClickListener(position);

			// A purchased item gets its click listener removed so the button cannot start another
			// purchase, while an unpurchased item gets a fixed price label and the purchase
			// listener.
			switch (itemModelList.get(position).status) {
			case PURCHASED:
				purchaseButton.setText(R.string.purchased);
				purchaseButton.setOnClickListener(null);
				break;
			case UNPURCHASED:
				purchaseButton.setText("2.99$");
				purchaseButton.setOnClickListener(purchaseListener);
				break;
			default:
				break;
			}

			return v;
		}
	}
}
