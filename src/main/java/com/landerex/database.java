/*
 * Stores string settings by key in a setting table of the private landerex.db database, opening
 * the database and creating the table on every call and closing it when the call ends; the static
 * context must be set before any call.
 */
package com.landerex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// a key-value table in the app's SQLite database; the app sets context once at start
public class database {
	public static Context context;

	private SQLiteDatabase open(){
		SQLiteDatabase db=context.openOrCreateDatabase("landerex.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS setting (key TEXT PRIMARY KEY, value TEXT)");
		return db;
	}

	public String getValue(String key){
		try (SQLiteDatabase db=open(); Cursor c=db.rawQuery("SELECT value FROM setting WHERE key=?", new String[]{key})) {
			// A missing key gives the empty string, so callers can't tell it from a stored empty
			// value.
			return c.moveToFirst() ? c.getString(0) : "";
		}
	}

	public void setValue(String key, String value){
		try (SQLiteDatabase db=open()) {
			// Because key is the primary key, INSERT OR REPLACE overwrites the row of a key that
			// already exists.
			db.execSQL("INSERT OR REPLACE INTO setting (key, value) VALUES (?, ?)", new Object[]{key, value});
		}
	}
}
