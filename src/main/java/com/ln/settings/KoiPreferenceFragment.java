/*
 * Lists the current pond's koi and lets the user add, edit and delete them, keeping the pond model
 * and the list's row maps in step. onCreate copies the keys of the static species and size maps
 * into ordered lists, so the editor dialog can be positioned by index. onCreateView builds one row
 * map per koi and wires the buttons, the adapter and the row clicks. Each change goes first to the
 * pond through PondsManager, then to the matching row map, then the list views are invalidated.
 * One KoiEditorDialog is reused for adds and edits, and its confirm listener is replaced each time
 * it is opened.
 */
package com.ln.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.models.KoiModel;
import com.ln.models.PondModel;
import com.ln.models.PondsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KoiPreferenceFragment extends PreferenceFragment {
	public static final Set<String> freeSpeciesSet = new LinkedHashSet<String>(){
		private static final long serialVersionUID = 1L;
		{
			add("KOIA1");
			add("KOIA2");
			add("KOIA3");
			add("KOIA4");
		}
	};
	
	/**
	 * Insertion order SMALL, MEDIUM, BIG fixes the indices used by sizeItems and the dialog: 0, 1
	 * and 2.
	 */
	public static final Map<KoiModel.KoiSize, Integer> sizeEnumStringResMap = new LinkedHashMap<KoiModel.KoiSize, Integer>(){
		private static final long serialVersionUID = 1L;
	{
		put(KoiModel.KoiSize.SMALL, R.string.koi_size_small);
		put(KoiModel.KoiSize.MEDIUM, R.string.koi_size_medium);
		put(KoiModel.KoiSize.BIG, R.string.koi_size_big);
	}};
	/**
	 * Key order gives each species its index in speciesItems, so KOIA1 is 0 and KOIB2 is 8; the
	 * values are the row thumbnails.
	 */
	public static final Map<String, Integer> speciesThumbnailMap= new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("KOIA1", R.drawable.koi1);
			put("KOIA2", R.drawable.koi2);
			put("KOIA3", R.drawable.koi3);
			put("KOIA4", R.drawable.koi4);
			put("KOIA5", R.drawable.koi5);
			put("KOIA6", R.drawable.koi6);
			put("KOIA7", R.drawable.koi7);
			put("KOIB1", R.drawable.koi8);
			put("KOIB2", R.drawable.koi9);
	}};
	
	/**
	 * At 9 koi the add button shows a hint instead of the dialog, and its text is red.
	 */
	private static final int KOI_LIMIT = 9;
	/**
	 * Not listed in from, so SimpleAdapter ignores it; the click handlers read each row's KoiModel
	 * back through this key.
	 */
	private static final String MODELKEY = "KOIMODEL";

	/**
	 * Parallel arrays: the value under from[i] is bound to the view with id to[i].
	 */
	private static final String[] from = new String[] { "Preview" , "Size", "Delete"};
	private static final int[] to = new int[] { R.id.koiPreviewImage, R.id.koiSize, R.id.koiDeletion};
	private KoiEditorDialog koiEditorDialog;
	/**
	 * Read by getView as well as toggled by the edit button, so rows bound later match the current
	 * mode.
	 */
	private boolean editMode;
	private KoiPondSettings prefActivity;
	private ArrayList<String> speciesItems;
	private List<KoiModel.KoiSize> sizeItems;
	/**
	 * One map per row, in list position order; the click handlers index it by position.
	 */
	List<Map<String, Object>> viewItemList = new ArrayList<Map<String,Object>>();
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // The hosting activity must be a KoiPondSettings or this cast throws.
        prefActivity = (KoiPondSettings)getActivity();
        koiEditorDialog = new KoiEditorDialog(prefActivity);
        editMode = false;
        speciesItems = new ArrayList<String>();
        // Copied into a list so indexOf gives the dialog position for a species or size.
        for(String species: speciesThumbnailMap.keySet())speciesItems.add(species);
        sizeItems = new ArrayList<KoiModel.KoiSize>();
        for(KoiModel.KoiSize size: sizeEnumStringResMap.keySet())sizeItems.add(size);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Typeface typeface = Typeface.createFromAsset(prefActivity.getAssets(), "fonts/century-gothic.ttf");
		prefActivity.updateActionBar(R.string.pref_koi_custom, R.drawable.custumkoi);
		final Resources resources = prefActivity.getResources();
		View view = inflater.inflate(R.layout.koi_listview, container, false);
		final ListView listView = (ListView) view.findViewById(R.id.koi_listview);
		// The field outlives the view, so without clearing, a recreated view would list every koi
		// twice.
		viewItemList.clear();
		final List<KoiModel> koiModels = PondsManager.getInstance().getCurrentPond().getKoiModels();
		for(KoiModel model: koiModels){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(from[0], speciesThumbnailMap.get(model.species));
			// The label is resolved to text here, so the row map holds a string rather than a
			// resource id.
			item.put(from[1], resources.getString(sizeEnumStringResMap.get(model.size)));
			item.put(from[2], R.drawable.remove_icon);
			item.put(MODELKEY, model);
			viewItemList.add(item);
		}
		
		final Button editButton= (Button) view.findViewById(R.id.deleteButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editMode = !editMode;
				editButton.setText(editMode ? R.string.koi_done : R.string.koi_edit);
				editButton.setTextColor(getResources().getColor(R.color.colorPrimary));
				// getChildAt counts only attached child views, so missing children return null and
				// are skipped; those rows take editMode from getView when bound.
				for(int position = 0; position < viewItemList.size(); position ++){
					final View itemView = listView.getChildAt(position);
					if(itemView != null){
						final View deleteArea = itemView.findViewById(R.id.deleteArea);
						deleteArea.setVisibility(editMode ? View.VISIBLE: View.GONE);
						// Fades the delete area in from 0 to 1 when entering edit mode and from 1
						// to 0 when leaving it.
						AlphaAnimation alphaAnimation = new AlphaAnimation(editMode ? 0.0f : 1.0f, editMode ? 1.0f: 0.0f);
						alphaAnimation.setDuration(300);
						deleteArea.startAnimation(alphaAnimation);
					}
				}
			}
		});
		final Button addButton = (Button) view.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the pond's live count rather than the row list.
				if(PondsManager.getInstance().getCurrentPond().getKoiModels().size() >= KOI_LIMIT){
					Toast.makeText(getActivity(), getResources().getString(R.string.koi_count_limit_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				
				koiEditorDialog.setConfirmListenner(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// If the chosen koi is not purchased, the dialog just closes and nothing
						// is added.
						if(koiEditorDialog.isCurrentKoiPurchased()){
							KoiModel newKoi = new KoiModel();
							newKoi.size = koiEditorDialog.getSize();
							newKoi.species = koiEditorDialog.getSpecies();
							newKoi.fromDB = false;
							newKoi.pondId = 0;
							PondsManager.getInstance().getCurrentPond().addKoiModel(newKoi);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put(from[0], speciesThumbnailMap.get(newKoi.species));
							item.put(from[1], getString(sizeEnumStringResMap.get(newKoi.size)));
							item.put(from[2], R.drawable.remove_icon);
							item.put(MODELKEY, newKoi);
							viewItemList.add(item);
							listView.invalidateViews();
							koiEditorDialog.dismiss();
							// Clears the listener so a later confirm cannot add this koi again.
							koiEditorDialog.setConfirmListenner(null);
							// Rechecked after the add, so going from 8 to 9 koi turns the button
							// red.
							if(PondsManager.getInstance().getCurrentPond().getKoiModels().size() >= KOI_LIMIT){
								addButton.setTextColor(Color.RED);
							}
						}else{
							koiEditorDialog.dismiss();
						}
					}
				});
				// Index 1 in each list preselects KOIA2 and MEDIUM, given the map orders above.
				koiEditorDialog.setCurrentItems(1, 1);
				koiEditorDialog.show();
			}
		});
		if(koiModels.size() >= KOI_LIMIT){
			addButton.setTextColor(Color.RED);
		}
		
		if(KoiPondSettings.useGothic){
			editButton.setTypeface(typeface);
			addButton.setTypeface(typeface);
		}
		
		// The Preview and Delete values are drawable ids bound to image views, and Size is the
		// label text.
		listView.setAdapter(new SimpleAdapter(getActivity(), viewItemList, R.layout.koi_item,  from, to){
			@Override
	        public View getView (final int position, View convertView, ViewGroup parent){
	            View v = super.getView(position, convertView, parent);
	            TextView koiSize = (TextView)v.findViewById(R.id.koiSize);
	            if(KoiPondSettings.useGothic){
	            	koiSize.setTypeface(typeface, Typeface.NORMAL);
	            }
	            View deleteArea = v.findViewById(R.id.deleteArea);
	            // Set on every bind because recycled views may carry the other mode.
	            deleteArea.setVisibility(editMode ? View.VISIBLE: View.GONE);
	            deleteArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.koi_editor_dialog_title));
						builder.setIcon(R.drawable.ic_launcher);
						builder.setMessage(R.string.koi_remove_dialog_message);
						// The negative button, labelled confirm, does the delete; the positive
						// button, labelled cancel, only closes.
						builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int id) {
						    	// position was captured when the row was bound; the model is read
						    	// before the row is removed so the pond removes the same object.
						    	KoiModel koiModel = (KoiModel) viewItemList.get(position).get(MODELKEY);
						    	viewItemList.remove(position);
						    	PondsManager.getInstance().getCurrentPond().removeKoiModel(koiModel);
						    	listView.invalidateViews();
						    	// Dropping below the limit, for example from 9 to 8, turns the add
						    	// button white again.
						    	if(PondsManager.getInstance().getCurrentPond().getKoiModels().size()< KOI_LIMIT){
									addButton.setTextColor(Color.WHITE);
								}
						    }
						});

						builder.setPositiveButton(R.string.cancel, null);
						AlertDialog alert = builder.create();
						alert.show();
					}
	            });
	            return v;
	        }
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
				final KoiModel updatedModel = (KoiModel) viewItemList.get(position).get(MODELKEY);
				// Positions the dialog on the koi's current species and size; indexOf returns -1
				// for a value missing from the lists.
				koiEditorDialog.setCurrentItems(speciesItems.indexOf(updatedModel.species),sizeItems.indexOf(updatedModel.size));
				koiEditorDialog.show();
				koiEditorDialog.setConfirmListenner(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(koiEditorDialog.isCurrentKoiPurchased()){
							PondModel currentPond = PondsManager.getInstance().getCurrentPond();
							Map<String, Object> item = viewItemList.get(position);
							String species = koiEditorDialog.getSpecies();
							// The pond is updated only for fields that changed, and the row value
							// is then read back from updatedModel.
							if(!species.equals(updatedModel.species)){
								currentPond.updateKoiSpecies(updatedModel, species);
								item.put(from[0], speciesThumbnailMap.get(updatedModel.species));
							}
							KoiModel.KoiSize size = koiEditorDialog.getSize();
							if(!size.equals(updatedModel.size)){
								currentPond.updateKoiSize(updatedModel, size);
								item.put(from[1], getString(sizeEnumStringResMap.get(updatedModel.size)));
							}
							listView.invalidateViews();
							koiEditorDialog.dismiss();
							koiEditorDialog.setConfirmListenner(null);
						}else{
							// For a koi not purchased, an edit opens the store fragment instead of
							// changing the koi.
							prefActivity.switchFragment(prefActivity.koiFragment, prefActivity.storeFragment);
							koiEditorDialog.dismiss();
						}
					}
				});
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is created in onCreate; its items are refreshed each time the fragment
		// resumes.
		if(koiEditorDialog != null)koiEditorDialog.updateKoiItems();
	}

}
