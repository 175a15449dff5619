/*
 * Builds two radio groups, one for species and one for size, from the keys of
 * KoiPreferenceFragment's maps, so each button's position points straight at an item in
 * speciesItems or sizeItems. Callers preselect a choice with setCurrentItems, read the checked
 * choice with getSpecies and getSize, and learn of the confirm tap through the listener.
 * updateKoiItems redraws the buy marks after a purchase.
 */
package com.ln.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.models.KoiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a koi's species and size. The choices follow the order of KoiPreferenceFragment's maps,
 * and each radio button's id is its position plus one.
 */
public class KoiEditorDialog extends Dialog {

	/**
	 * Copied once at construction, so button positions follow the key set's order at that moment.
	 */
	private final List<String> speciesItems = new ArrayList<String>(KoiPreferenceFragment.speciesThumbnailMap.keySet());
	private final List<KoiModel.KoiSize> sizeItems = new ArrayList<KoiModel.KoiSize>(
			KoiPreferenceFragment.sizeEnumStringResMap.keySet());
	private final RadioGroup speciesGroup;
	private final RadioGroup sizeGroup;
	private View.OnClickListener confirmListener;

	public KoiEditorDialog(Context context) {
		super(context);
		setTitle(R.string.koi_editor_dialog_title);
		setContentView(R.layout.koi_editor_dialog);
		speciesGroup = (RadioGroup) findViewById(R.id.koiSpeciesGroup);
		sizeGroup = (RadioGroup) findViewById(R.id.koiSizeGroup);
		for (int i = 0; i < speciesItems.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1, so position i has id i + 1. getSpecies and getSize subtract 1 to get
			// the position back.
			button.setId(i + 1);
			// Species buttons get no text. updateKoiItems gives them their thumbnails instead.
			speciesGroup.addView(button);
		}
		for (int i = 0; i < sizeItems.size(); i++) {
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setText(KoiPreferenceFragment.sizeEnumStringResMap.get(sizeItems.get(i)));
			sizeGroup.addView(button);
		}
		// Runs after the buttons exist, because it reaches them by child index.
		updateKoiItems();
		findViewById(R.id.koiConfirmButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A confirm tap does nothing when no listener has been set.
				if (confirmListener != null) {
					confirmListener.onClick(view);
				}
			}
		});
	}

	public void setConfirmListenner(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setCurrentItems(int speciesIndex, int sizeIndex) {
		// For example, setCurrentItems(2, 0) checks the species button with id 3 and the size
		// button with id 1.
		speciesGroup.check(speciesIndex + 1);
		sizeGroup.check(sizeIndex + 1);
	}

	public String getSpecies() {
		// Expects a checked button, such as one left by setCurrentItems or by a tap.
		return speciesItems.get(speciesGroup.getCheckedRadioButtonId() - 1);
	}

	public KoiModel.KoiSize getSize() {
		return sizeItems.get(sizeGroup.getCheckedRadioButtonId() - 1);
	}

	public boolean isCurrentKoiPurchased() {
		return isPurchased(getSpecies());
	}

	/** Shows each species' thumbnail, with the buy mark beside those not purchased. */
	public void updateKoiItems() {
		for (int i = 0; i < speciesItems.size(); i++) {
			// The third drawable slot is the right-hand one and holds the buy mark, while 0 leaves
			// it empty.
			String species = speciesItems.get(i);
			((RadioButton) speciesGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(
					KoiPreferenceFragment.speciesThumbnailMap.get(species), 0, isPurchased(species) ? 0 : R.drawable.buy, 0);
		}
	}

	private static boolean isPurchased(String species) {
		// A species can be used when it is free, or when the single koi pack has been bought,
		// which covers all the others.
		return KoiPreferenceFragment.freeSpeciesSet.contains(species)
				|| IABManager.getInstance().isItemPurchased("koipond_koi_pack_1");
	}
}
