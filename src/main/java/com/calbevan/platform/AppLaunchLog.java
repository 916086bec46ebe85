/*
 * Records launches in the applaunchlog table and turns them into upload batches. append adds one
 * row per launch. getBatch clears every is_batched flag, then gathers launch times grouped by app
 * id as offsets from a given base, flagging each row it visits. clearBatched then deletes exactly
 * those flagged rows. getMinimumTimestamp reports the earliest positive launch time stored. Each
 * method gets the database from the shared helper and closes it again before returning.
 */
package com.calbevan.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLaunchLog {

    private AppLaunchDatabaseHelper dbHelper;

    public AppLaunchLog() {
        Logger.debug("AppLaunchLog Constructor called");
        dbHelper = AppLaunchDatabaseHelper.getInstance();
    }

    /**
     * Deletes only rows flagged by the latest getBatch; rows appended since then have a NULL flag
     * and survive.
     */
    public void clearBatched() {
        Logger.debug("AppLaunchLog.clearBatched Called");

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM applaunchlog WHERE is_batched=1");
            db.close();
        } catch (Exception e) {
            Logger.debug("AppLaunchLog.clearBatched Exception", e);

            //Try to close db
            try {
                db.close();
            } catch (Exception e1) {
                Logger.debug("AppLaunchLog.clearBatched Exception", e);
            }
        }
    }

    //Build an array of all the app_ids
    public JSONObject getBatch(long minTimestamp, int maxBatchSize) {
        // Returns a JSON object mapping each app id to an array of launch_time minus minTimestamp,
        // for example a base of 1000 and a launch at 1300 give 300. It returns null when no
        // positive launch time was read.
        Logger.debug("AppLaunchLog.getBatch Called with timeOffset="+minTimestamp);

        JSONObject batch = new JSONObject();
        boolean hasData = false;
        int i = 0;

        SQLiteDatabase db = null;
        Cursor cursorApps = null, cursorTimes = null;

        try {
            //Clear all is_batch
            db = dbHelper.getWritableDatabase();

            Logger.debug("db.isOpen()="+db.isOpen());

            //Set all is_batched to 0
            db.execSQL("UPDATE applaunchlog SET is_batched=0");

            //Get all the app ids; launches appended without one are batched under ""
            cursorApps = db.rawQuery("SELECT IFNULL(app_id, '') FROM applaunchlog GROUP BY IFNULL(app_id, '') LIMIT 250", null);
            Logger.debug("cursorApps.getCount()="+cursorApps.getCount());

            // The queries cap each call at 250 distinct app ids and 250 rows per app, whatever
            // maxBatchSize is.
            if (cursorApps != null && cursorApps.getCount() > 0) {
                cursorApps.moveToFirst();

                //Go through each app ID
                do {
                    String appId = cursorApps.getString(0);

                    Logger.debug("Now batching " + appId);

                    JSONArray launchTimesArray = new JSONArray();

                    //Look up the launch times for this app ID
                    cursorTimes = db.rawQuery("SELECT id, launch_time FROM applaunchlog WHERE IFNULL(app_id, '')=? LIMIT 250", new String[] { appId });
                    cursorTimes.moveToFirst();

                    // Both loops stop once i reaches maxBatchSize. With a limit of 3, app A
                    // holding 2 launches and app B holding 5, A gets both and B gets only its
                    // first, leaving B's other rows unflagged for a later batch. The body runs
                    // once before the check, so a limit of 0 still takes one row.
                    do {
                        long id = cursorTimes.getLong(0);
                        long launchTime = cursorTimes.getLong(1);

                        // Rows with a launch time of 0 or less are still flagged below, so
                        // clearBatched removes them, but they add nothing to the array or the
                        // count.
                        if (launchTime > 0) {
                            launchTimesArray.put(launchTime - minTimestamp);

                            hasData = true;
                            i++;
                        }

                        //Mark as is_batched=1 so we know it was included in the batch
                        db.execSQL("UPDATE applaunchlog SET is_batched=1 WHERE rowId=" + id);
                    } while (cursorTimes.moveToNext() && i < maxBatchSize);

                    // An app whose rows all had non-positive times still gets an empty array.
                    batch.put(appId, launchTimesArray);

                    cursorTimes.close();
                } while (cursorApps.moveToNext() && i < maxBatchSize);
            }

            cursorApps.close();
            db.close();
        } catch (Exception e) {
            Logger.debug("AppLaunchLog.getBatch", e);

            //Reset the table and close the cursors and the db
            try {
                if (cursorTimes != null) cursorTimes.close();
                if (cursorApps != null) cursorApps.close();
                // A failure wipes every stored launch, yet any entries gathered before it are
                // still returned if one of them had a positive time.
                dbHelper.resetTable();
                db.close();
            } catch (Exception e1) {
                Logger.debug("Exception closing database", e);
            }
        }

        if (!hasData) {
            batch = null;
        }

        if (hasData) {
            Logger.debug("AppLaunchLog.getBatch - Returning batch="+batch.toString());
        } else {
            Logger.debug("AppLaunchLog.getBatch - Nothing to return");
        }

        return batch;
    }

    /**
     * Returns the smallest launch_time when it is positive, otherwise 0; a query failure also
     * gives 0.
     */
    public long getMinimumTimestamp() {
        Logger.debug("AppLaunchLog.getMinimumTimestamp Called");

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long timestamp = 0l;

        //Get minimum launch time of applaunchlog table
        try {
            Cursor cursor = db.rawQuery("SELECT MIN(launch_time) FROM applaunchlog", null);

            if (cursor.moveToFirst()) {
                long value = cursor.getLong(0);

                if (value > 0) {
                    timestamp = value;
                }
            }

            cursor.close();
        } catch (Exception e) {
            Logger.debug("AppLaunchLog.getMinimumTimestamp", e); e.printStackTrace();
        }

        db.close();

        Logger.debug("AppLaunchLog.getMinimumTimestamp, Returning: "+timestamp);

        return timestamp;
    }

    public void append(String appId) {
        Logger.debug("AppLaunchLog.append Called");

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            long rowId;

            ContentValues cv = new ContentValues();
            // An empty appId leaves app_id NULL, and appId must not be null because length() is
            // called on it. is_batched stays NULL until getBatch sets it.
            if (appId.length() > 0) cv.put("app_id", appId);
            cv.put("launch_time", AppKey.getCurrentTimeSeconds());

            rowId = db.insert("applaunchlog", "launch_time", cv);   //Null column hack

            Logger.debug("rowId = db.insert(applaunchlog, launch_time, cv)="+rowId+", ContentValues="+cv.toString());
        } catch (Exception e) {
            Logger.debug("AppLaunchLog.append", e); e.printStackTrace();
        }

        db.close();
    }

    public void close() {
        Logger.debug("AppLaunchLog.close Called");

        // Closes the shared helper, which affects every AppLaunchLog.
        if (dbHelper != null) dbHelper.close();
    }
}
