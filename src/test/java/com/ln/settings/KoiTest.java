/*
 * Works the koi screen through its buttons and the editor dialog. It checks both the list shown
 * and PondsManager's current pond, which is the same list the screen edits. Species and sizes are
 * picked by their position in the dialog's radio groups. Positions 0 to 3 are free species and the
 * others need the koi pack.
 */
package com.ln.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.models.KoiModel;
import com.ln.models.PondsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class KoiTest extends KoiPondTestBase {

	private ListView openKoiScreen() {
		launch();
		click(R.string.pref_key_koi_custom);
		// click opens koiFragment through switchFragment, and the list is then found in its view.
		return (ListView) activity.koiFragment.getView().findViewById(R.id.koi_listview);
	}

	/** Picks species and size by position in the editor dialog and confirms. */
	private KoiEditorDialog confirm(int species, int size) {
		// The editor is the latest dialog shown after a tap on Add or on a row.
		KoiEditorDialog dialog = (KoiEditorDialog) latestDialog();
		((RadioGroup) dialog.findViewById(R.id.koiSpeciesGroup)).getChildAt(species).performClick();
		((RadioGroup) dialog.findViewById(R.id.koiSizeGroup)).getChildAt(size).performClick();
		// Confirming passes the choice to the fragment's listener, which adds it, edits the koi or
		// refuses it.
		dialog.findViewById(R.id.koiConfirmButton).performClick();
		idle();
		return dialog;
	}

	private void add(int species, int size) {
		activity.koiFragment.getView().findViewById(R.id.addButton).performClick();
		confirm(species, size);
	}

	private static List<KoiModel> pond() {
		// Fetched fresh on every call, so after a restart it gives the pond that the new
		// PondsManager loaded from the database.
		return PondsManager.getInstance().getCurrentPond().getKoiModels();
	}

	@Test
	public void koiAreAddedEditedDeletedAndKeptAfterRestart() throws Exception {
		ListView list = openKoiScreen();
		assertEquals(0, list.getAdapter().getCount());
		// Species position 2 is KOIA3 and size position 0 is SMALL. The second koi uses species
		// position 0 and size position 2.
		add(2, 0);
		add(0, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("KOIA3", pond().get(0).species);
		assertEquals(KoiModel.KoiSize.SMALL, pond().get(0).size);
		// The row shows the size's string resource, not the enum name.
		assertEquals(activity.getString(R.string.koi_size_small),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.koiSize)).getText().toString());

		// Tapping row 0 opens the editor with that koi's current species and size already checked.
		list.performItemClick(null, 0, 0);
		KoiEditorDialog dialog = (KoiEditorDialog) latestDialog();
		assertEquals("KOIA3", dialog.getSpecies());
		assertEquals(KoiModel.KoiSize.SMALL, dialog.getSize());
		// Species position 3 is KOIA4 and size position 1 is MEDIUM. The edit changes the first
		// koi in place instead of adding one.
		confirm(3, 1);
		assertEquals("KOIA4", pond().get(0).species);
		assertEquals(KoiModel.KoiSize.MEDIUM, pond().get(0).size);

		// Delete mode shows a delete area on each row.
		activity.koiFragment.getView().findViewById(R.id.deleteButton).performClick();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteArea).getVisibility());
		row.findViewById(R.id.deleteArea).performClick();
		// On this confirmation it is the negative button that deletes, which leaves one koi.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, pond().size());
		assertEquals(1, list.getAdapter().getCount());

		// After the restart the pond comes back from the database, so the remaining koi has fromDB
		// set.
		restart();
		assertEquals(1, pond().size());
		assertEquals("KOIA4", pond().get(0).species);
		assertEquals(KoiModel.KoiSize.MEDIUM, pond().get(0).size);
		assertTrue(pond().get(0).fromDB);
	}

	@Test
	public void speciesNotPurchasedIsRefusedUntilKoiPackIsBought() {
		ListView list = openKoiScreen();
		// Position 5 is not free and the pack is not bought, so the add is refused and nothing is
		// stored.
		add(5, 1);
		assertTrue(pond().isEmpty());
		RadioGroup species = (RadioGroup) latestDialog().findViewById(R.id.koiSpeciesGroup);
		// Index 2 of getCompoundDrawables is the right-hand drawable, the buy mark. Position 3 has
		// none and position 4 has one.
		assertNull(((RadioButton) species.getChildAt(3)).getCompoundDrawables()[2]);
		assertNotNull(((RadioButton) species.getChildAt(4)).getCompoundDrawables()[2]);
		add(0, 1);
		list.performItemClick(null, 0, 0);
		// Editing to an unpaid species keeps KOIA1 and opens the store instead.
		confirm(8, 1);
		assertEquals("KOIA1", pond().get(0).species);
		assertTrue(activity.storeFragment.isAdded());

		// Buying the pack notifies listeners, and after Back the buttons already shown have lost
		// their buy mark.
		IABManager.getInstance().setItemPurchaseStatus("koipond_koi_pack_1", true);
		back();
		assertNull(((RadioButton) species.getChildAt(4)).getCompoundDrawables()[2]);
		// Position 8 is KOIB2, which is now allowed, and it comes second because it was added
		// after KOIA1.
		add(8, 2);
		assertEquals("KOIB2", pond().get(1).species);
	}

	@Test
	public void pondHoldsAtMostNineKoi() {
		openKoiScreen();
		for (int i = 0; i < 9; i++) {
			// i % 4 stays within the free positions 0 to 3, so no add is refused for price.
			add(i % 4, 1);
		}
		assertEquals(9, pond().size());
		TextView addButton = (TextView) activity.koiFragment.getView().findViewById(R.id.addButton);
		// At nine koi the Add label turns opaque red, 0xFFFF0000 in ARGB.
		assertEquals(0xFFFF0000, addButton.getCurrentTextColor());
		KoiEditorDialog dialog = (KoiEditorDialog) latestDialog();
		addButton.performClick();
		// A tenth tap shows the limit toast without opening the editor, and the pond stays at nine
		// koi.
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.koi_count_limit_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(9, pond().size());
	}
}
