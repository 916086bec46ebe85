/*
 * Provides one lazily created SQLite helper for applaunch.db, whose single applaunchlog table
 * holds one row per launch with an app id, a launch time and a batch flag. Any schema version
 * change, and any resetTable call, drops and recreates the table, so stored launches are lost.
 */
package com.calbevan.platform;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;

class AppLaunchDatabaseHelper extends SQLiteOpenHelper {
    private static AppLaunchDatabaseHelper instance = null;

    private AppLaunchDatabaseHelper() {
        super(AppKey.getAppContext(), "applaunch.db", null, 2);
        Logger.debug("AppLaunchLog.DatabaseHelper Constructor called");
    }

    /**
     * Every caller gets the same helper, so closing it through one AppLaunchLog closes it for all
     * of them.
     */
    public static AppLaunchDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new AppLaunchDatabaseHelper();
        }

        return instance;
    }

    @Override
    public synchronized void close() {
        Logger.debug("AppLaunchLog.DatabaseHelper.close Called");

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("AppLaunchLog.DatabaseHelper.onCreate Called");

        db.execSQL("CREATE TABLE applaunchlog (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, launch_time NUM, is_batched INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AppLaunchLog.DatabaseHelper.onUpgrade Called");

        db.execSQL("DROP TABLE IF EXISTS applaunchlog");
        onCreate(db);
    }

    /**
     * AppLaunchLog.getBatch calls this after a failure, to start over with an empty table.
     */
    public void resetTable() {
        Logger.debug("AppLaunchLog.DatabaseHelper.clear Called");

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS applaunchlog");
        onCreate(db);
    }
}
