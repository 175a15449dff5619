/*
 * Opens the app's SQLite database once and builds the current pond's model on it. The koi table is
 * created when the database file is first made, and every PondModel shares this one writable
 * connection.
 */
package com.ln.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ln.livewallpaperkoipond.KoiPondApplication;

/**
 * Keeps the ponds in SQLite. The current pond is pond 0, and a new install starts it empty.
 */
public class PondsManager {

	static final String KOI_TABLE = "koi";
	private static final int CURRENT_POND_ID = 0;
	private static PondsManager instance;
	private final SQLiteDatabase db;
	private PondModel currentPond;

	private PondsManager(Context context) {
		// At version 1, onCreate runs only when the database file does not exist yet.
		db = new SQLiteOpenHelper(context, "koipond.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT ids only grow and are never reused, and PondModel relies on this
				// to order its list by id.
				db.execSQL("CREATE TABLE " + KOI_TABLE
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, pond_id INTEGER NOT NULL, species TEXT NOT NULL, size TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static PondsManager getInstance() {
		if (instance == null) {
			instance = new PondsManager(KoiPondApplication.getContext());
		}
		return instance;
	}

	public PondModel getCurrentPond() {
		// Cached, so every caller gets the same PondModel and the same koi list.
		if (currentPond == null) {
			currentPond = new PondModel(CURRENT_POND_ID, db);
		}
		return currentPond;
	}
}
