/*
 * Lists the available background themes, marks each as locked, available or current, and lets the
 * user switch themes. initViewsData builds index-aligned model and row-map lists from four
 * parallel resource arrays, the current theme and IABManager's theme pack status. ThemesAdapter
 * styles each row by its status. ThemeItemClickListener sends locked themes to the store;
 * otherwise it moves the selection, saves the chosen theme, turns off the custom background and
 * notifies PreferencesManager of both changes.
 */
package com.ln.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.datareader.SharedPreferenceHelper;
import com.ln.waterpond.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemesPreferenceFragment extends PreferenceFragment {

	private static String[] from = new String[] { "Preview", "Title", "SelectionImage" };
	private static int[] to = new int[] { R.id.backgroundPreviewImage, R.id.backgroundTitle,
			R.id.backgroundSelectionImage };

	/**
	 * themeDataMaps and themeModels are filled together, so an adapter position addresses both.
	 */
	private List<Map<String, Object>> themeDataMaps = new ArrayList<Map<String, Object>>();
	private List<ThemeModel> themeModels = new ArrayList<ThemeModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		KoiPondSettings settings = (KoiPondSettings) getActivity();
		settings.updateActionBar(R.string.pref_themes_bg, R.drawable.themeicon);

		initViewsData();
		View view = inflater.inflate(R.layout.themes_listview, container, false);
		ListView themesListView = (ListView) view.findViewById(R.id.themes_listview);
		themesListView.setAdapter(new ThemesAdapter(getActivity(), themeDataMaps, R.layout.themes_item, from, to));
		themesListView.setOnItemClickListener(new ThemeItemClickListener(themesListView));
		return view;

	}

	private void initViewsData() {

		themeModels.clear();
		themeDataMaps.clear();

		// The four arrays are read in parallel, and the loop runs over themesName, so each of the
		// others must be at least as long.
		String[] themesName = getResources().getStringArray(R.array.themesName);
		String[] themesEntry = getResources().getStringArray(R.array.themesEntry);
		String[] themesThumbnail = getResources().getStringArray(R.array.themesThumbnail);
		String[] themesStatus = getResources().getStringArray(R.array.themesStatus);
		String selectedTheme = PreferencesManager.getInstance().theme;

		for (int i = 0; i < themesName.length; ++i) {

			ThemeModel themes = new ThemeModel();
			themes.name = themesName[i];
			themes.title = themesEntry[i];
			// getIdentifier returns 0 when no drawable has that name.
			themes.previewImageId = getResources().getIdentifier(themesThumbnail[i], "drawable",
					getActivity().getPackageName());

			// initial status
			themes.status = ThemeStatus.PURCHASED;

			// Status takes the highest of three steps: PURCHASED by default, UNPURCHASED when the
			// row is marked as such and theme pack 1 is not bought, and SELECTED for the current
			// theme whatever came before.
			if (themesStatus[i].equalsIgnoreCase(ThemeStatus.UNPURCHASED.toString())
					&& !IABManager.getInstance().isThemePack1Purchased()) {
				themes.status = ThemeStatus.UNPURCHASED;
			}

			if (themes.name.equalsIgnoreCase(selectedTheme)) {
				themes.status = ThemeStatus.SELECTED;
			}

			themeModels.add(themes);

			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(from[0], themes.previewImageId);
			dataMap.put(from[1], themes.title);
			// Binds image resource 0, clearing the selection image; getView sets the buy image
			// only for locked rows.
			dataMap.put(from[2], 0);
			themeDataMaps.add(dataMap);
		}
	}

	class ThemesAdapter extends SimpleAdapter {

		ThemesAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);

			ImageView selectionImageView = (ImageView) v.findViewById(R.id.backgroundSelectionImage);
			TextView title = (TextView) v.findViewById(R.id.backgroundTitle);
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

			// Rows are recycled, so each case sets the title colour, the padding and the checkbox
			// state again.
			switch (themeModels.get(position).status) {
			case PURCHASED:
				title.setTextColor(Color.WHITE);
				title.setPadding(0, 10, 0, 0);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);
				break;
			case UNPURCHASED:
				title.setTextColor(Color.rgb(170, 170, 170));
				title.setPadding(0, 10, 0, 0);
				checkBox.setVisibility(View.GONE);
				selectionImageView.setVisibility(View.VISIBLE);
				selectionImageView.setImageResource(R.drawable.buy);
				break;
			case SELECTED:
				title.setTextColor(Color.WHITE);
				title.setPadding(0, 10, 0, 0);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(true);
				break;
			default:
				break;

			}

			return v;
		}
	}

	class ThemeItemClickListener implements AdapterView.OnItemClickListener {

		private final ListView listView;

		ThemeItemClickListener(ListView listView) {
			super();
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ThemeModel clickedItem = themeModels.get(position);

			// A locked theme only switches to the store fragment; no status or preference changes.
			if (clickedItem.status.equals(ThemeStatus.UNPURCHASED)) {

				KoiPondSettings settings = (KoiPondSettings) getActivity();
				// update ui
				settings.switchFragment(settings.themesFragment, settings.storeFragment);
				return;
			}

			// change item status
			for (int i = 0; i < themeModels.size(); ++i) {

				switch (themeModels.get(i).status) {
				case PURCHASED:
					if (i == position)
						themeModels.get(i).status = ThemeStatus.SELECTED;
					break;
				case SELECTED:
					if (i != position) {
						themeModels.get(i).status = ThemeStatus.PURCHASED;
					}
				default:
					break;
				}
			}

			// update ui
			listView.invalidateViews();

			// The theme's name is saved under the CURRENTTHEME key, and listeners are then
			// notified of that change.
			SharedPreferenceHelper.getInstance().putString(
					PreferencesManager.PreferenceChangedType.CURRENTTHEME.toString(), clickedItem.name);
			PreferencesManager.getInstance()
					.notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.CURRENTTHEME);

			// Choosing a theme also turns off the custom background, with its own notification.
			SharedPreferenceHelper.getInstance()
					.putBoolean(PreferencesManager.PreferenceChangedType.CUSTOMBGENABLE.toString(), false);
			PreferencesManager.getInstance()
					.notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.CUSTOMBGENABLE);

		}
	}
}
