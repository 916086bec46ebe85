/*
 * Opens the SQLite database "tiles.db" at schema version 2 with a single tilelog table, using the
 * application context from AppKey. Upgrading and resetting both drop the table and recreate it
 * empty, so any schema change or reset discards every logged row.
 */
package com.calbevan.platform;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;

class TileDatabaseHelper extends SQLiteOpenHelper
{
	private static TileDatabaseHelper instance = null;

	/**
	 * Schema version 2 is passed here; raising it makes SQLiteOpenHelper call onUpgrade, which
	 * wipes the table.
	 */
	TileDatabaseHelper() {
		super(AppKey.getAppContext(), "tiles.db", null, 2);
		Logger.debug("Tilelog.DatabaseHelper.DatabaseHelper Called");
	} 
	
	@Override
	public synchronized void close() {
		Logger.debug("Tilelog.DatabaseHelper.close Called");
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug("Tilelog.DatabaseHelper.onCreate Called");
		db.execSQL("CREATE TABLE tilelog " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		            "source TEXT, ad_id TEXT, shown_time NUM, shown_geo TEXT, clicked_time NUM, " + 
				    "clicked_geo TEXT, is_showing INTEGER, is_batched INTEGER);");
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("Tilelog.DatabaseHelper.onUpgrade Called");
		db.execSQL("DROP TABLE IF EXISTS tilelog");
		onCreate(db);
	}

	/**
	 * Drops and recreates tilelog on the writable database. It leaves the database open, so the
	 * caller is responsible for closing it.
	 */
	public void resetTable() {
		Logger.debug("Tilelog.DatabaseHelper.clear Called");
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS tilelog");
		this.onCreate(db);
	}

}
