/*
 * A sticky service that registers a screen on and off receiver while the lockscreen is supported
 * and enabled. It starts the platform sync when it is created and serves other apps through a
 * binder that holds this service. Granted calls are recorded in usageTracker. queueUsageUpload
 * decides whether an upload is due, and uploadUsage posts the batch and, only on success, clears
 * it and stamps the upload time.
 */
package com.calbevan.widget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calbevan.analytics.ApiClient;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.platform.AppLaunchLog;
import com.calbevan.platform.PlatformSyncService;
import com.calbevan.receiver.ScreenEventReceiver;

import org.json.JSONObject;

/**
 * Keeps the screen event receiver registered while the lockscreen should run, and answers other
 * apps through AppKeyBinder, logging each granted call for the usage upload.
 */
public class AppKeyService extends Service {

	final String logTag = getClass().getSimpleName();
	/**
	 * Created in onCreate; uploadUsage reads and clears it.
	 */
	AppLaunchLog usageTracker;
	/**
	 * The binder holds this service, so its calls reach usageTracker and the upload methods.
	 */
	private final IBinder binder = new AppKeyBinder(this);
	private ScreenEventReceiver screenEventReceiver = null;
	/**
	 * Static so that other code can ask without binding; true from onCreate to onDestroy.
	 */
	private static boolean running = false;

	public static boolean isServiceRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		usageTracker = new AppLaunchLog();
		// the weekly platform sync checks its own timestamp
		startService(new Intent(this, PlatformSyncService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(logTag + ".onStartCommand shouldRunLockscreen=" + shouldRunLockscreen());
		// Re-checked on every start command, so a changed setting registers or unregisters the
		// receiver the next time the service is started.
		if (shouldRunLockscreen()) {
			// Registered only once, so repeated start commands do not add duplicate receivers.
			if (screenEventReceiver == null) {
				screenEventReceiver = new ScreenEventReceiver();
				// Screen on and off broadcasts reach only receivers registered at runtime, not
				// ones declared in the manifest.
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				registerReceiver(screenEventReceiver, filter);
			}
		} else {
			unregisterScreenEventReceiver();
		}
		// Sticky: after the system kills the service it is recreated and receives another start
		// command.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterScreenEventReceiver();
		running = false;
		super.onDestroy();
	}

	private void unregisterScreenEventReceiver() {
		if (screenEventReceiver != null) {
			// unregisterReceiver throws for a receiver that is not registered, hence the null
			// check and the reset.
			unregisterReceiver(screenEventReceiver);
			screenEventReceiver = null;
		}
	}

	boolean shouldRunLockscreen() {
		return AppKey.isLockscreenSupported() && AppKey.isLockscreenEnabled();
	}

	/**
	 * Uploads 5 s later when immediate or when the last upload is more than a day old.
	 */
	void queueUsageUpload(boolean immediate) {
		// Both values are in seconds, and a missing timestamp reads as 0, so the first check
		// always uploads.
		long sinceLastUpload = AppKey.getCurrentTimeSeconds() - PrefsStore.getLong("LAST_USAGE_UPLOAD_TIMESTAMP", 0);
		// 60 * 60 * 24 = 86400 seconds, one day.
		if (immediate || sinceLastUpload > 60 * 60 * 24) {
			// The upload runs on its own thread, off the caller's.
			new Thread(new DelayedCall(this)).start();
		} else {
			Logger.debug(logTag + ".queueUsageUpload skipping upload. Last upload " + sinceLastUpload + " seconds ago");
		}
	}

	/**
	 * Posts the batched launches to the log api and clears them once it answers; launches logged
	 * meanwhile stay for the next upload.
	 */
	synchronized void uploadUsage() {
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", DeviceInfo.getDeviceId());
			long timeOffset = 0;
			if (AppKey.isTimeOffsetEnabled()) {
				// The offset is taken from the earliest logged time, so the batch's times are
				// written relative to it.
				timeOffset = AppKey.toTimeOffset(usageTracker.getMinimumTimestamp());
				json.put("time_offset", timeOffset);
			}
			JSONObject launches = usageTracker.getBatch(timeOffset, 100);
			// A null batch means there is nothing to send, so no request is made and the upload
			// time is not changed.
			if (launches != null) {
				json.put("app_launches", launches);
				// A null reply counts as failure: the batch stays and is sent again next time.
				if (ApiClient.postToApi("log", json) == null) {
					Logger.debug(logTag + ".uploadUsage failed");
				} else {
					usageTracker.clearBatched();
					// The upload time is recorded only after a success, so a failure lets the next
					// check retry.
					PrefsStore.putLong("LAST_USAGE_UPLOAD_TIMESTAMP", AppKey.getCurrentTimeSeconds());
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and the batch stays uncleared.
			Logger.error(logTag + ".uploadUsage exception", e);
		}
	}
}
