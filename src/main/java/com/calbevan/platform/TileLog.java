/*
 * Records ad tile impressions and clicks in the tilelog table and turns them into a JSON batch
 * grouped by source. append inserts a row marked as showing, with the current time and an optional
 * location, and returns its id. setClicked stamps a click on that id. setNotShowing and
 * setAllNotShowing release rows so getBatch can pick them up. getBatch marks each row it reads as
 * batched, and clearBatched then deletes those rows, so the expected order is getBatch, send,
 * clearBatched. A later getBatch first clears all earlier batched marks. Most methods open the
 * writable database and close it again before returning.
 */
package com.calbevan.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.calbevan.analytics.LocationHelper;
import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class TileLog 
{
	/**
	 * Each TileLog creates its own helper; every method reopens the database through it.
	 */
	private TileDatabaseHelper dbHelper;
	/**
	 * Values written to the integer is_showing and is_batched columns: 0 for off, 1 for on.
	 */
	private final int flagOff = 0;
	private final int flagOn  = 1;
	
	public TileLog()
	{
		Logger.debug("TileLog constructor called");
		dbHelper = new TileDatabaseHelper();		
	}

	/**
	 * Deletes only rows marked by the most recent getBatch. Rows appended after that call are
	 * unmarked and survive.
	 */
	public void clearBatched()
	{
		Logger.debug(".clearBatched Called");
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM tilelog WHERE is_batched=" + flagOn);
			db.close();
		}
		catch (Exception e)
		{
			Logger.error("Exception clearing batch", e);
			try
			{
				db.close();
			}catch(Exception e2){Logger.error("Exception closing sqlite database", e2);}
		}
		
	}
	
	/**
	 * Returns a JSON object mapping each source to an array of per-row summaries, or null when no
	 * read row had a positive shown_time. It reads at most 250 sources and 250 rows per source.
	 * maxRecords is checked only after a row is handled, so even 0 still yields one summary.
	 */
	public JSONObject getBatch(long timeOffset, int maxRecords)
	{
		Logger.debug("Tilelog.getBatch Called with timeOffset="+timeOffset);
		JSONObject batch = new JSONObject();
		boolean hasRecords = false;
		int summaryCount = 0;		
		SQLiteDatabase db= null;
		Cursor cursorSources = null, cursorRecords = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			Logger.debug("Tilelog.getBatch - db.isOpen()="+db.isOpen());
			// Clears every old batched mark first, so only rows read in this call are deleted by
			// clearBatched.
			db.execSQL("UPDATE tilelog SET is_batched="+flagOff);
			// Rows appended without a source are batched under ""
			String sqlSources = "SELECT IFNULL(source, '') FROM tilelog WHERE is_showing=" + flagOff + " GROUP BY IFNULL(source, '') LIMIT 250";
			cursorSources = db.rawQuery(sqlSources, null);
			Logger.debug("cursorSources.getCount()="+cursorSources.getCount());
			if (cursorSources.getCount() > 0)
			{
				cursorSources.moveToFirst();
				do
				{
					String source = cursorSources.getString(0); 
					Logger.debug("Now batching "+cursorSources.getString(0));
					JSONArray batchedSource = new JSONArray();
					String sqlRecords = "SELECT id, ad_id, shown_time, shown_geo, clicked_time, clicked_geo FROM tilelog WHERE IFNULL(source, '')=? and is_showing=" + flagOff +" LIMIT 250";
					
					cursorRecords = db.rawQuery(sqlRecords, new String[] { source });
					Logger.debug("Record count="+cursorRecords.getCount());
					// No emptiness check is needed here: the source came from the same is_showing
					// filter, so at least one row matches.
					cursorRecords.moveToFirst();
					do
					{
						long id          = cursorRecords.getLong(0);			
						String ad_id     = cursorRecords.getString(1);			
						long shown_time  = cursorRecords.getLong(2);
						// Times are shifted only when time offsets are enabled. For example, shown_time
						// 1000 with timeOffset 400 is sent as 600. Zero means the time is not set
						// and is never shifted.
						if(shown_time>0 && AppKey.isTimeOffsetEnabled()) shown_time-=timeOffset;
						String shown_geo = cursorRecords.getString(3);
						long clicked_time= cursorRecords.getLong(4);
						if(clicked_time>0&& AppKey.isTimeOffsetEnabled()) clicked_time-=timeOffset;
						String clicked_geo=cursorRecords.getString(5);
						
						JSONArray curSummary = new JSONArray();
						// A row is summarized as [ad_id?, shown_time, shown_geo?, clicked_time?,
						// clicked_geo?], and absent fields shift later ones left. For example, ad
						// "a" shown at 1000 with no geo and no click gives ["a",1000]. Rows with
						// no positive shown_time are skipped but still marked below, so
						// clearBatched removes them.
						if (cursorRecords.getLong(2) > 0)
						{
							if (ad_id != null)  curSummary.put(ad_id);
							curSummary.put(shown_time);
							
							if (!(shown_geo == "") & (shown_geo != null)) curSummary.put(shown_geo);
							if (cursorRecords.getLong(4) > 0) curSummary.put(clicked_time);
							if (clicked_geo != null && clicked_geo.length() != 0) curSummary.put(clicked_geo);
							
							batchedSource.put(curSummary);
							summaryCount++;
							hasRecords = true;
						}
						
						// rowId aliases the INTEGER PRIMARY KEY id, so this marks exactly the row
						// just read.
						db.execSQL("UPDATE tilelog SET is_batched="+flagOn+" WHERE rowId="+id);
					}
					while (cursorRecords.moveToNext() && summaryCount < maxRecords);
					
					// A source whose rows were all skipped still gets an entry, holding an empty
					// array.
					batch.put(source,batchedSource);
					cursorRecords.close();
				}
				while (cursorSources.moveToNext() && summaryCount < maxRecords);
			}
			cursorSources.close();
			db.close();
		}
		catch(Exception e)
		{
			Logger.error("Exception while batching", e);
			try
			{
				if (cursorRecords != null) cursorRecords.close();
				if (cursorSources != null) cursorSources.close();
				// On any failure the whole table is dropped and recreated, losing every logged
				// row, not just this batch.
				dbHelper.resetTable();
				db.close();
			}
			catch(Exception e2){ Logger.error("Exception while closing database", e);}
		}
		if(hasRecords)
		{
			Logger.debug("Tilelog.getBatch - Returning batch="+batch.toString()); 
		}
		else
		{
			batch = null;
			Logger.debug("Tilelog.getBatch - Nothing to return");
		}			
		return batch;
	}
	
	/**
	 * Returns the earliest positive time across shown_time and clicked_time, or 0. The shown
	 * minimum is clamped to 0 first. A click minimum replaces it only when it is positive and
	 * smaller. For example, shown 500 and click 300 gives 300. When the shown minimum is 0, no
	 * click time can replace it.
	 */
	public long getMinimumTimestamp()
	{
		Logger.debug(".getMinimumTimestamp Called");
		long minimumTimestamp = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			Cursor cursorMinShownTime = db.rawQuery("SELECT MIN(shown_time) FROM tilelog", null);
			if (cursorMinShownTime.moveToFirst()) minimumTimestamp = cursorMinShownTime.getLong(0);
			if (minimumTimestamp <= 0) minimumTimestamp = 0;
			Cursor cursorMinClickTime = db.rawQuery("SELECT MIN(clicked_time) FROM tilelog", null);
			if (cursorMinClickTime.moveToFirst())
			{
				long minimumClickTime = cursorMinClickTime.getLong(0);
				if (minimumClickTime < minimumTimestamp & minimumClickTime > 0) minimumTimestamp = minimumClickTime;
			}
			cursorMinShownTime.close();
			cursorMinClickTime.close();
		}
		catch(Exception e){ Logger.debug("Exception in .getMinimumTimestamp",e);}
		db.close();
		Logger.debug(".getMinimumTimestamp Returning: " + minimumTimestamp);
		return minimumTimestamp;
	}

	/**
	 * The highest id in the table. It can be handed to setNotShowing or clearItemsAfterId to act
	 * on rows up to, or after, that point.
	 */
	public long getMaxItemId()
	{
		Logger.debug(".getMaxItemId Called");
		long maxId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursorMaxId = null;
		try
		{ 
			cursorMaxId = db.rawQuery("SELECT MAX(id) FROM tilelog", null);
			if (cursorMaxId.moveToFirst()) maxId = cursorMaxId.getLong(0);
		}
		catch(Exception e){Logger.error("Exception in .getMaxItemId",e);}
		if(cursorMaxId!=null)try {cursorMaxId.close(); }catch(Exception e){Logger.error("Exception closing cursorMaxId",e);}
		db.close();
		Logger.debug(".getMaxItemId Returning: " + maxId);
		return maxId;
	}
	
	/**
	 * Strict comparison: id 10 keeps rows 1 to 10 and deletes 11 onward.
	 */
	public void clearItemsAfterId(long id)
	{ 
		Logger.debug(".clearItemsAfterId Called");
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM tilelog WHERE id>" + id);
			db.close();
		}
		catch (Exception e)
		{
			Logger.error("Exception clearing items", e);
			try
			{
				db.close();
			}catch(Exception e2){Logger.error("Exception closing sqlite databaes", e2);}
		}
	}
	
	/**
	 * Releases rows with id up to and including maxId. For example, maxId 10 lets rows 1 to 10 be
	 * batched, while rows 11 and up stay showing and are ignored by getBatch.
	 */
	public void setNotShowing(long maxId)
	{
		Logger.debug(".setNotShowing Called with maxId=" + maxId);
		SQLiteDatabase db = null;
		try
		{ 
			db = dbHelper.getWritableDatabase();
			db.execSQL("UPDATE tilelog SET is_showing="+flagOff+" WHERE rowId<=" + maxId);
			db.close();
		}
		catch(Exception e)
		{
			Logger.error("Exception updating table", e);
			try
			{
				db.close();
			}catch(Exception e2){Logger.error("Exception closing sqlite databaes", e2);}
		}
	}
	
	public void setAllNotShowing()
	{ 
		Logger.debug(".setAllNotShowing Called");
		SQLiteDatabase db = null;
		try
		{ 
			db = dbHelper.getWritableDatabase();
			db.execSQL("UPDATE tilelog SET is_showing="+flagOff);
			db.close();
		}
		catch(Exception e)
		{
			Logger.error("Exception updating table", e);
			try
			{
				db.close();
			}catch(Exception e2){Logger.error("Exception closing sqlite databaes", e2);}
		}
	}
	
	/**
	 * Sets click time and geo on the row with this id; an unknown id updates nothing. A null
	 * location throws before the update, and the error is only logged. The time is written as a
	 * quoted literal, but the NUM column's numeric affinity stores it as a number.
	 */
	public void setClicked(long id, Location location)
	{
		Logger.debug("TileLog.setClicked Called, id=" + id);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{ 
			long currTime = AppKey.getCurrentTimeSeconds(); 
			// Both coordinates must be nonzero, so a fix with latitude or longitude exactly 0 is
			// stored as empty geo.
			boolean hasGPSLocation = (location.getLatitude() != 0) & (location.getLongitude() != 0);
			String geo = "";
			if (hasGPSLocation) geo = LocationHelper.formatLocation(location);    
			
			String sql = "UPDATE tilelog " + 
			             "SET clicked_time=\"" + currTime + "\", " + 
					     "clicked_geo=\"" + geo + "\" " +
			             "WHERE id = " + id + ";"; 
		    db.execSQL(sql);
		}
		catch(Exception e)
		{
			Logger.error("Exception updating database", e);
		}
		db.close();
	}
	
	/**
	 * Returns the new row id, or 0 if an exception occurred. SQLiteDatabase.insert itself returns
	 * -1 when the insert fails without throwing.
	 */
	public long append(String source, String ad_id, Location location)
	{
		Logger.debug("Tilelog.append Called");
		long rowId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{ 
			ContentValues cv = new ContentValues();	
			if (source != "") cv.put("source", source);			
			if (ad_id != "") cv.put("ad_id", ad_id);
			long shownTime = AppKey.getCurrentTimeSeconds();
			cv.put("shown_time", shownTime);
			// New rows start as showing, which keeps them out of getBatch until setNotShowing or
			// setAllNotShowing releases them.
			cv.put("is_showing", flagOn);   
			boolean hasGPSLocation = (location.getLatitude() != 0) & (location.getLongitude() != 0);  
			if (hasGPSLocation)
			{
			  	String geo = LocationHelper.formatLocation(location);
			  	cv.put("shown_geo", geo);			
			}
			// "source" is the null-column hack, allowing an insert even if no values were
			// supplied.
			rowId = db.insert("tilelog", "source", cv);	 
			Logger.debug("Tilelog.append, db.insert(tilelog, source, cv)="+rowId+", ContentValues="+cv.toString());
		}
		catch (Exception e) 
		{ 
			rowId = 0;
			Logger.error("Tilelog.append exception", e);
		}
		db.close();		
		return rowId;
	} 

}
