/*
 * Runs the home-screen ad widget: each intent carries a caller id that decides whether to refresh
 * tiles, record enable or disable, or open a tapped tile's link. A refresh asks AdsRequester for
 * ads. UpdateCallback then runs updateWidgetsFromJson on another thread, which builds one tile per
 * ad, logs each ad in the TileLog and pushes the result to every widget instance. queueBatchUpload
 * posts the TileLog batch at most about once a day unless forced.
 */
package com.calbevan.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.RemoteViews;

import com.calbevan.ads.AdLauncher;
import com.calbevan.analytics.ApiClient;
import com.calbevan.analytics.BitmapLoader;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.LocationHelper;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Utils;
import com.calbevan.platform.AdsRequester;
import com.calbevan.platform.TileLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUpdaterService extends IntentService {

	private String logTag = getClass().getSimpleName();
	
	/**
	 * Reassigned on every intent and read later by updateWidgetsFromJson and uploadBatch on
	 * threads started from here, so those threads see whatever the latest intent set.
	 */
	private Context appContext;
	private TileLog adStore;
	private LocationHelper locationProvider;
	private Location lastLocation;
	

	public WidgetUpdaterService(String name) {
		super(name);
	}
	
	/**
	 * Android instantiates services through a public no-argument constructor; this one supplies
	 * the worker thread name.
	 */
	public WidgetUpdaterService() {
		super("Widget Update Service");
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug(logTag+".onHandleIntent Called");
		Logger.logIntent(intent);
		
		appContext = this.getApplicationContext();
		adStore = new TileLog();
		locationProvider = new LocationHelper();
		lastLocation = locationProvider.getBestLocation();

		// get instructions from intent
		int callerId = CALLERID_UNKNOWN;
		// A null intent is treated as CALLERID_UNKNOWN and only gets logged.
		if(intent != null) {
			callerId = intent.getIntExtra(INTENT_CALLERID, CALLERID_UNKNOWN);
		}

		// log caller id
		String msg = "Unknown value. CallerId="+callerId;
		// This switch only picks a log label; an id outside the known set keeps the message that
		// includes its number.
		switch (callerId) {
		case CALLERID_UNKNOWN: msg = "CALLERID_UNKNOWN"; break;
		case CALLERID_APPWIDGET_UPDATE: msg = "CALLERID_APPWIDGET_UPDATE"; break;
		case CALLERID_ENABLE: msg = "CALLERID_ENABLE"; break;
		case CALLERID_DISABLE: msg = "CALLERID_DISABLE"; break;
		case CALLERID_TILECLICK: msg = "CALLERID_TILECLICK"; break;
		}
		Logger.debug("Called by: "+msg);
	
		// handle intent appropriately
		switch (callerId) {
		// updateWidgets returns before any widget changes, because the ads arrive through
		// UpdateCallback; the upload queued with false fires only if the last successful upload is
		// over a day old.
		case CALLERID_APPWIDGET_UPDATE: 
			// reset timer after outside source requested update 
			resetTimeout();
			
			updateWidgets();

			// queue batch upload at 5s
			queueBatchUpload(false);
			break;
		// Marks every logged ad as not showing, then forces an upload whenever the last one
		// happened.
		case CALLERID_DISABLE:
			adStore.setAllNotShowing();

			// force a batch upload
			queueBatchUpload(true);
			break;
		// secondsSinceWidgetEnabled measures from the enable timestamp written here, both for the
		// ad request and for the out-of-box wait.
		case CALLERID_ENABLE:
			resetTimeout();

			setEnabledTimestamp();
			break;
		// Extras come from the PendingIntent built in createSingleTileFromAdJson; an empty
		// click_url skips both the launch and the click record.
		case CALLERID_TILECLICK:
			String clickUrl = intent.getStringExtra("click_url");
			String adId = intent.getStringExtra("ad_id"); 
			Logger.debug("Opening click_url="+clickUrl);
			if(!(clickUrl.equals(""))) {
				AdLauncher.launch(this, clickUrl, "ad-widget", adId);
				// log_id is only put when the TileLog returned a positive id, so 0 means the ad
				// was never logged.
				long logId = intent.getLongExtra("log_id", 0);
				adStore.setClicked(logId, lastLocation);
			}
			resetTimeout();
			break;
		case CALLERID_UNKNOWN: default: break;
		}
		
		Logger.debug(logTag+".onHandleIntent Finished");
	}
	

	/**
	 * Values of the CALLERID extra; senders, including the tile click intents, must use these
	 * numbers for the second switch to route them.
	 */
	final static String INTENT_CALLERID = "CALLERID";
	final static int CALLERID_UNKNOWN = 0;
	final static int CALLERID_APPWIDGET_UPDATE = 1;
	final static int CALLERID_ENABLE = 2;
	final static int CALLERID_DISABLE = 3;
	final static int CALLERID_TILECLICK = 4;

	private void updateWidgets() {
		Logger.debug(logTag+".updateWidgets() Called. Current ThreadId="+Thread.currentThread().getId());

		UpdateCallback cb = new UpdateCallback(this);
		AdsRequester ar = new AdsRequester();
		ar.requestAds(cb, secondsSinceWidgetEnabled(), lastLocation);
	}

	/**
	 * Runs on a thread started by UpdateCallback, possibly while onHandleIntent handles a later
	 * intent. A parse error or zero usable tiles switches to the connecting layout, and every
	 * AppKeyWidgetProvider instance gets the same view.
	 */
	final void updateWidgetsFromJson(JSONObject json) {
		Logger.debug(logTag+".updateWidgets(JSONObject) Called. Current ThreadId="+Thread.currentThread().getId());

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
		// Read before any tile calls adStore.append, so clearItemsAfterId and setNotShowing below
		// both refer to the store as it stood before this page.
		long adStoreFirstPageItemId = adStore.getMaxItemId(); // item id used below to update the ad store

		// create a new remote view object
		RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widget3);
		remoteViews.removeAllViews(R.id.Widget3_ViewFlipper);
		int addedAds = 0;
		
		// parse ad data into a object containing bitmaps and data
		try {
			JSONArray jsonAds = json.getJSONArray("data");
			Logger.debug("jsonAds.length()="+jsonAds.length());
			for(int i=0; i < jsonAds.length(); i++) {
				JSONObject jsonAd = jsonAds.getJSONObject(i);
				
				RemoteViews rv = createSingleTileFromAdJson(jsonAd, i);
				if(rv != null) {
					remoteViews.addView(R.id.Widget3_ViewFlipper, rv);
					addedAds+=1;
				}
			}
		} catch (Exception e) {
			Logger.error("Error iterating list of ads", e);
			// Tiles already added are dropped too, so a failure partway through shows the
			// connecting layout rather than a partial flipper.
			remoteViews = null;
		}
		
		// if no tiles created then don't update (set to null); will later create connecting message for display
		if(addedAds < 1) { 
			remoteViews = null;
		}
		
		
		// special case for first time showing tile
		{
			String key = "WIDGET_TUTORIAL_SHOWN_TIMESTAMP";
			long defaultValue = 0;
			// A missing key reads as 0, which makes the elapsed time equal the current time, so
			// the block is always entered on the first run.
			long displayedLastTimestamp = PrefsStore.getLong(key, defaultValue);
			long sinceTutorialShown = AppKey.getCurrentTimeSeconds()-displayedLastTimestamp;
			if(sinceTutorialShown > 604800) {
				// wait until out-of-box is done completed
				if(this.secondsSinceWidgetEnabled() < FADETIME_SECONDS) {
					// Example: with FADETIME_SECONDS at 23 and the widget enabled 10 seconds ago,
					// the thread sleeps 13 seconds (13000 ms) before updating; with no stored
					// enable time the elapsed value is huge and no wait happens.
					long waitTime = FADETIME_SECONDS - this.secondsSinceWidgetEnabled();
					Logger.debug("Waiting for outofbox to complete. Wait time: "+waitTime+"s");
					waitTime*=1000;
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						Logger.error(e.getMessage(), e);
					}
				}
				
				// Once this time is stored, the block is skipped until more than 604800 seconds
				// have passed.
				PrefsStore.putLong(key, AppKey.getCurrentTimeSeconds());
			}	
		}
		
		// show connecting message
		if(remoteViews == null) {
			Logger.debug("Nothing to update widget(s) with. Showing 'connecting' message");
			adStore.clearItemsAfterId(adStoreFirstPageItemId);
			remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widget3_connecting);
		} else {
			// set outofbox to gone if viewflipper is to be shown
			remoteViews.setViewVisibility(R.id.layout_widget3_outofbox, View.GONE);
		}
		remoteViews.setViewVisibility(R.id.Widget3_ViewFlipper, View.VISIBLE);
			
		// get all widgets that use AppKeyWidgetProvider.class
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, AppKeyWidgetProvider.class)); // all widgets 

		// update the widgets using it
	    if(allWidgetIds.length > 0) {
	        for (int appWidgetId : allWidgetIds) {
	        	Logger.debug("Updating widget "+String.valueOf(appWidgetId));
	        	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		}
	    
	    adStore.setNotShowing(adStoreFirstPageItemId);
	    Logger.debug(logTag+".updateWidgets(JSONObject) Complete. Current ThreadId="+Thread.currentThread().getId());
	}
	
	/**
	 * Returns a tile for an app or deal ad with a loadable image. Returns null for any other type,
	 * a missing image, or JSON lacking type, click_url or image_url.
	 */
	private RemoteViews createSingleTileFromAdJson(JSONObject jsonAd, int id) {
		Logger.debug("createSingleTileFromAdJson Called. jsonAd="+Utils.toJsonString(jsonAd));
		
		RemoteViews rv = null;
		// Targets this service again, so a tap arrives in onHandleIntent as CALLERID_TILECLICK
		// with the extras added below.
		Intent clickHandlerIntent = new Intent(appContext.getApplicationContext(), WidgetUpdaterService.class);
		clickHandlerIntent.putExtra(INTENT_CALLERID, CALLERID_TILECLICK);
		
		try {
			String source = jsonAd.optString("source", null);
			
			// parse fields specific to type
			String type = jsonAd.getString("type");
			
			// Optional fields fall back to false or null, while getString on type, click_url and
			// image_url throws and ends in the JSONException branch.
			boolean appkey_enabled = jsonAd.optBoolean("appkey_enabled", false);
			String title = jsonAd.optString("title", null);
			String name = jsonAd.optString("name", null);
			String click_url = jsonAd.getString("click_url");
			String ad_id = jsonAd.optString("ad_id", null);
			
			Logger.debug("type="+type+",source="+source+", click_url="+click_url);

			
			/* Get Image Bitmap */
			Bitmap bitmap  = null;

			// construct url object
			String imgurl = jsonAd.getString("image_url");
			BitmapLoader bitmapLoader = new BitmapLoader();
			try {
				// A malformed image URL is printed and leaves bitmap null, which yields no tile,
				// yet the ad is still appended to the TileLog below.
				URL imgurlObj = new URL(imgurl);
				bitmap = bitmapLoader.getBitmap(imgurlObj);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			// log ad in adstore
			long logId = adStore.append(source, ad_id, lastLocation);

			// The TileLog entry is written before the type check, so every ad is logged, including
			// those of other types and those that end up without a tile.
			if(logId > 0) {
				clickHandlerIntent.putExtra("log_id", logId); // used for setting clicked flag
			}
			
			/* Update RemoteViews objects */
			clickHandlerIntent.putExtra("click_url", click_url);
			if(ad_id != null) {
				clickHandlerIntent.putExtra("ad_id", ad_id); // without this ad id won't be passed in the intent
			}

			// App tiles show the title and a gradient only for a non-empty title, and may show the
			// key icon; deal tiles always show name and gradient plus an optional distance.
			if("app".equals(type)) { // add tile to remoteviews object
				if(bitmap != null && click_url != null) {
					// The PendingIntent request code is the ad's list index, because intents
					// differing only in extras would otherwise share one PendingIntent and every
					// tile would open the same ad; FLAG_CANCEL_CURRENT replaces stale extras on
					// each refresh.
					rv = new RemoteViews(appContext.getPackageName(), R.layout.widget3_item);

					// update imageview
					rv.setImageViewBitmap(R.id.widget3_item_image, bitmap);

					// update text and show backdrop gradient based on title and ratio
					if (title != null && title.length() > 0) {
						rv.setViewVisibility(pickTextBackdropGradient(bitmap), View.VISIBLE);
						rv.setTextViewText(R.id.widget3_item_name, title);
					} else {
						rv.setTextViewText(R.id.widget3_item_name, "");
					}
					if(appkey_enabled)
						rv.setViewVisibility(R.id.widget3_item_key, View.VISIBLE);

					// set clickable and assign tracking related intents
					rv.setOnClickPendingIntent(R.id.widget3_item_id, 
							PendingIntent.getService(appContext, id, clickHandlerIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			} else if("deal".equals(type)) {
				// if valid then get distance
				String distanceFromField = Utils.optField(jsonAd, "distance");

				if(bitmap != null && click_url != null) {
					rv = new RemoteViews(appContext.getPackageName(), R.layout.widget3_item);

					// update imageview and text
					rv.setTextViewText(R.id.widget3_item_name, name);
					rv.setImageViewBitmap(R.id.widget3_item_image, bitmap); 
					rv.setViewVisibility(pickTextBackdropGradient(bitmap), View.VISIBLE);
					if(distanceFromField != null) {
						rv.setTextViewText(R.id.widget3_item_distance, distanceFromField);
						rv.setViewVisibility(R.id.widget3_item_distance, View.VISIBLE);
					}

					// set clickable and assign tracking related intents
					rv.setOnClickPendingIntent(R.id.widget3_item_id, 
							PendingIntent.getService(appContext, id, clickHandlerIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}

			return rv;
		} catch (JSONException e1) { // missing or malformed ad data
			Logger.error("Error parsing ad", e1);
		}
		
		return null;
	}
	
	// seconds after the widget was enabled before the out-of-box display is done
	final static int FADETIME_SECONDS = 23;

	final static String PREFS_FILENAME = "APPKEY_PREFS";
	final static String KEY_LASTUSERACTIVITY_TIMESTAMP = "LAST_USER_ACTIVITY";
	final static String KEY_ENABLEDTIME_TIMESTAMP = "WIDGET_ENABLED_TIMESTAMP";
	final static String KEY_LASTBATCHUPLOAD_TIMESTAMP = "LAST_BATCH_UPLOAD_TIMESTAMP";
	
	// timeout handling
	public void resetTimeout() {
		Logger.debug("resetTimeout Called");
		
		SharedPreferences settings = this.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    long time = AppKey.getCurrentTimeSeconds();
		editor.putLong(KEY_LASTUSERACTIVITY_TIMESTAMP, time);
	    editor.apply();

	    Logger.debug(KEY_LASTUSERACTIVITY_TIMESTAMP + " set to "+time);
	}
	
	public void setEnabledTimestamp() {
		Logger.debug("setEnabledTimestamp Called");
		
		SharedPreferences settings = this.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    long time = AppKey.getCurrentTimeSeconds();
		editor.putLong(KEY_ENABLEDTIME_TIMESTAMP, time);
	    editor.apply();

	    Logger.debug(KEY_ENABLEDTIME_TIMESTAMP + " set to "+time);
	}
		
	/**
	 * Returns the current time in seconds when no enable timestamp was ever stored, since the
	 * default is 0.
	 */
	private long secondsSinceWidgetEnabled() {
		Logger.verbose("secondsSinceWidgetEnabled Called");
		SharedPreferences settings = this.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		long ts = settings.getLong(KEY_ENABLEDTIME_TIMESTAMP, 0);
		long now = AppKey.getCurrentTimeSeconds();
		long diff = now - ts;
		Logger.verbose("Seconds since widget was enabled = "+diff);
		return diff;
	}

	/**
	 * Picks the gradient whose nominal width-to-height ratio lies nearest the bitmap's. Example:
	 * 400x250 gives 1.6, and the distances 0.6, 0.54, 0.3, 0.1 and 0 keep improving. The 1.64
	 * candidate, 0.04 away, is not smaller, so the 1.60 gradient wins. Strict less-than keeps the
	 * earlier candidate on a tie.
	 */
	private int pickTextBackdropGradient(Bitmap bitmap) {
		double ratio = (double) bitmap.getWidth() / bitmap.getHeight();
		double bestScore = 100;
		// The default survives only if every candidate is at least 100 away, which takes a ratio
		// of about 102 or more, or the infinite or NaN ratio from a zero height.
		int bestMatch = R.id.widget3_textbackdropgradient_default;

		// default
		if(Math.abs(ratio - 1.00)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_00; bestScore = Math.abs(ratio - 1.00);}
		// narrow rectangles
		if(Math.abs(ratio - 1.06)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_06; bestScore = Math.abs(ratio - 1.06);}
		if(Math.abs(ratio - 1.3)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_30; bestScore = Math.abs(ratio - 1.3);}
		// wide rectangles
		if(Math.abs(ratio - 1.5)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_50; bestScore = Math.abs(ratio - 1.5);}
		if(Math.abs(ratio - 1.6)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_60; bestScore = Math.abs(ratio - 1.6);}
		if(Math.abs(ratio - 1.64)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_64; bestScore = Math.abs(ratio - 1.64);}
		if(Math.abs(ratio - 1.71)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_1_71; bestScore = Math.abs(ratio - 1.71);}
		if(Math.abs(ratio - 2.05)<bestScore) {bestMatch = R.id.widget3_textbackdropgradient_2_05; bestScore = Math.abs(ratio - 2.05);}
		
		return bestMatch;
	}
	
	// batch upload
	private void queueBatchUpload(boolean immediate) {
		Logger.debug(logTag+".queueBatchUpload Called");
		
		String key = KEY_LASTBATCHUPLOAD_TIMESTAMP;
		// A missing timestamp reads as 0, so the first call after install always uploads.
		long lastUploadTimestamp = PrefsStore.getLong(key, 0);

		long batchInterval = AppKey.getCurrentTimeSeconds() - lastUploadTimestamp;
		final long minimumBatchInterval = 60*60*24*1; // 1 day
		
		// Example: a last upload 90000 seconds ago exceeds 86400 and uploads; one 3600 seconds ago
		// is skipped unless immediate is true.
		if(immediate || batchInterval > minimumBatchInterval) {
			// Uploads on its own thread after a 5 second pause; an interrupt cuts the pause short
			// and the upload still runs.
			Thread thread = new Thread(new Runnable(){
			    public void run() {
			    	try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
			    	uploadBatch();
			    }
			});
			thread.start();		    	
		} else {
			Logger.debug(logTag+".queueBatchUpload skipping upload. Last upload "+batchInterval+" seconds ago");
		}
	}

	
	/**
	 * Builds one JSON body from the device id, an optional time offset and a TileLog batch, and
	 * posts it to the log endpoint only when the batch is non-null.
	 */
	final void uploadBatch() {
		Logger.debug(logTag+".uploadBatch Called");
		
		// post batched ads to api
		try {
			Logger.debug(logTag+".uploadBatch - Building entityJson");
			JSONObject json = new JSONObject();
			boolean send = false;

			// create json.data.device_id
			json.put("device_id", DeviceInfo.getDeviceId());

			// get time offset if needed
			long timeOffset = 0;
			if(AppKey.isTimeOffsetEnabled()) {
				// save time offset as batch value
				long ticks = adStore.getMinimumTimestamp();
				timeOffset = AppKey.toTimeOffset(ticks);
				Logger.debug(logTag+".uploadBatch minimumTimestamp="+timeOffset);
	
				// set updated minimumTimestamp
				json.put("time_offset", timeOffset);
			}
			
			// adstore
			JSONObject adsJson = adStore.getBatch(timeOffset, 100);
			if(adsJson != null) { // add ads if non-null
				send = true; // send if has ads
				json.put("ads", adsJson);
			}	
			
			// post to api
			if(send) {
				Logger.debug(logTag+".uploadBatch Calling log api");
				// A null reply counts as failure: the batch is kept and the timestamp is left
				// alone, so the next queueBatchUpload call tries again.
				if(ApiClient.postToApi("log", json) == null) {
					Logger.debug(logTag+".uploadBatch failed");
				} else {
					Logger.debug(logTag+".uploadBatch successful");
					adStore.clearBatched();
					PrefsStore.putLong(KEY_LASTBATCHUPLOAD_TIMESTAMP, AppKey.getCurrentTimeSeconds());
				}
			}
		} catch(Exception e) {
			Logger.error(".uploadBatch - Exception occurred",e);
		}
	}
	
}
