/*
 * Keeps beacon IDs in a one-column SQLite table. open() builds the helper and the writable
 * database that insertBeacon, deleteBeacon and getBeacon all use, so it must be called before any
 * of them, and close() releases the helper.
 */
package com.alroria.videostatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeaconStore {

	/**
	 * Creates the table on first use; when the schema version changes it drops and rebuilds the
	 * table, discarding every stored ID.
	 */
	private static class BeaconDbHelper extends SQLiteOpenHelper {
		public BeaconDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder createTable = new StringBuilder("CREATE TABLE ")
					.append(TABLE_NAME).append(" (").append(_ID).append(" ")
					.append(_ID_TYPE).append(");");
			db.execSQL(createTable.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private static final String DATABASE_NAME = "BeaconDatabase";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "beaconTable";

	private static final String _ID = "_id";
	private static final String _ID_TYPE = "INTEGER NOT NULL";

	private final Context context;
	private BeaconDbHelper dbHelper;
	private SQLiteDatabase database;

	public BeaconStore(Context context) {
		this.context = context;
	}

	public BeaconStore open() {
		dbHelper = new BeaconDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	
	/**
	 * Returns the new row ID, or -1 if SQLite rejects the insert.
	 */
	public long insertBeacon(String id) {
		ContentValues cv = new ContentValues();
		cv.put(_ID, id);
		return database.insert(TABLE_NAME, null, cv);
	}

	/**
	 * True when at least one row was removed; every row holding that ID is deleted, not just the
	 * first.
	 */
	public boolean deleteBeacon(String id) {
		return database.delete(TABLE_NAME, _ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}

	/**
	 * Concatenates the _id of every matching row and returns "" when none match; _id is not
	 * unique, so two rows for "12" yield "1212".
	 */
	public String getBeacon(String id) {
		String matchingIds = "";
			String query = "Select * from " + TABLE_NAME +" where " + _ID + " = ?";
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
		
			int idIndex = cursor.getColumnIndex(_ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			matchingIds += cursor.getString(idIndex);
			cursor.moveToNext();
		}
		cursor.close();
		return matchingIds;

	}
}
