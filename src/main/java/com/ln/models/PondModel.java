/*
 * Loads one pond's koi rows into a list when it is made, then keeps that list and the koi table in
 * step. Each add, remove or update writes the database first and then changes the in-memory list
 * or model. Callers can therefore read getKoiModels without querying. Rows are matched by the id
 * that the insert returned.
 */
package com.ln.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A pond's koi. Every change is written to the koi table as it is made.
 */
public class PondModel {

	private final int pondId;
	private final SQLiteDatabase db;
	private final List<KoiModel> koiModels = new ArrayList<KoiModel>();

	PondModel(int pondId, SQLiteDatabase db) {
		this.pondId = pondId;
		this.db = db;
		// Sorted by id, which grows with every insert, so the list comes back in the order the koi
		// were added.
		Cursor cursor = db.query(PondsManager.KOI_TABLE, new String[] { "id", "species", "size" }, "pond_id = ?",
				new String[] { String.valueOf(pondId) }, null, null, "id");
		while (cursor.moveToNext()) {
			KoiModel model = new KoiModel();
			model.id = cursor.getLong(0);
			model.species = cursor.getString(1);
			// The size is stored as its enum name, for example "MEDIUM". A name that is not a
			// KoiSize makes valueOf throw.
			model.size = KoiModel.KoiSize.valueOf(cursor.getString(2));
			model.fromDB = true;
			model.pondId = pondId;
			koiModels.add(model);
		}
		cursor.close();
	}

	public List<KoiModel> getKoiModels() {
		// Returns the live list rather than a copy, so callers see every later add, remove and
		// reset at once.
		return koiModels;
	}

	public void addKoiModel(KoiModel model) {
		ContentValues values = new ContentValues();
		values.put("pond_id", pondId);
		values.put("species", model.species);
		values.put("size", model.size.name());
		// Keeps the row id that the insert returns, so later updates and deletes can find this
		// row.
		model.id = db.insert(PondsManager.KOI_TABLE, null, values);
		koiModels.add(model);
	}

	public void removeKoiModel(KoiModel model) {
		db.delete(PondsManager.KOI_TABLE, "id = ?", new String[] { String.valueOf(model.id) });
		// remove matches by equals, which KoiModel does not override, so the caller must pass the
		// same instance that is in the list.
		koiModels.remove(model);
	}

	public void updateKoiSpecies(KoiModel model, String species) {
		model.species = species;
		// Sets the field on the model, then writes only that one column for its row.
		updateKoi(model, "species", species);
	}

	public void updateKoiSize(KoiModel model, KoiModel.KoiSize size) {
		model.size = size;
		updateKoi(model, "size", size.name());
	}

	private void updateKoi(KoiModel model, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		db.update(PondsManager.KOI_TABLE, values, "id = ?", new String[] { String.valueOf(model.id) });
	}

	/**
	 * Removes every koi of the pond.
	 */
	public void reset() {
		// Deletes by pond_id, so koi that belong to other ponds stay.
		db.delete(PondsManager.KOI_TABLE, "pond_id = ?", new String[] { String.valueOf(pondId) });
		koiModels.clear();
	}
}
