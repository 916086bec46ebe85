/*
 * Relays status bar notification posts and removals to at most one listener of each kind, and
 * serves two kinds of bind. A bind whose intent carries INTENT_EXTRA_LOCALSERVICE set to true gets
 * the ServiceBinder field; any other bind gets the platform's listener binder. Binds and every
 * notification event call startAppKeyServiceDelayed. That method starts AppKeyService on a new
 * thread when the lockscreen is enabled, the service is not running and no restart is already
 * pending.
 */
package com.calbevan.locker;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;

/**
 * Listens to {@link StatusBarNotification}s
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationListenerService extends NotificationListenerService
{
	private final String logTag = ResourceUtils.getResourceString(R.string.class_MyNotificationListenerService);
    private final IBinder binder = new ServiceBinder(this);// binder returned to local clients such as the Lockscreen
	
	
    @Override
	public IBinder onBind(Intent intent) {
		startAppKeyServiceDelayed();

		if (intent.getBooleanExtra("INTENT_EXTRA_LOCALSERVICE", false)) {
			Logger.debug(logTag
					+ ".onBind Called by Lockscreen "
					+ Logger.describeIntent(intent));
			return this.binder;
		} else {
			Logger.debug(logTag + ".onBind Called by system NotificationListenerService (NLS) "
							+ Logger.describeIntent(intent));

			// The toast shows only on the first system bind; FIRST_NLS_BIND stays true in
			// PrefsStore afterwards.
			if(!PrefsStore.getBoolean("FIRST_NLS_BIND", false)) {
				Toast.makeText(this, getString(R.string.guide_first_nls_bind), Toast.LENGTH_LONG).show();
				PrefsStore.putBoolean("FIRST_NLS_BIND",true);
			}

			// The superclass binder is the one the system uses to deliver notification callbacks
			// to this service.
			return super.onBind(intent);
		}
	} // end onBind


	@Override
	public boolean onUnbind(Intent intent) {
		if (!intent.getBooleanExtra("INTENT_EXTRA_LOCALSERVICE", false)) {
			
			if(Logger.isLoggingEnabled())
				Logger.debug(logTag
						+ ".onUnBind Called (NLS) intent=="
						+ Logger.describeIntent(intent));

		} else
			Logger.debug(logTag
					+ ".onUnBind Called. (LocalService) intent=="
					+ Logger.describeIntent(intent));

		// Both kinds of unbind differ only in logging and both defer to the superclass.
		return super.onUnbind(intent);
	} // end onUnbind
	
	private NotificationPostListener notificationListener = null;
	
	/**
	 * Holds a single listener: a new one replaces the previous one, and null stops delivery.
	 */
	public void setNotificationListener(NotificationPostListener notificationListener){
		this.notificationListener = notificationListener;
	}
	
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		
		// Exceptions, including any thrown by the registered listener, are caught and logged so
		// they do not escape this system callback.
		try {
			Logger.debug(logTag + ".onNotificationPosted Called. " + Logger.describeNotification(sbn));
			
			if(this.notificationListener != null)
				this.notificationListener.onNotificationPosted(sbn);
			
			startAppKeyServiceDelayed();

		}
		catch (Exception ex) {
			// The logged package is "" when sbn is null and "null" when sbn has no package name.
			String packageName = "";
			if(sbn != null) {
				packageName = sbn.getPackageName();
				if(packageName == null)
					packageName = "null";
			}
					
			Logger.error("Exception in onNotificationPosted. package=" + packageName, ex);
		}

	}

	private NotificationRemoveListener removalListener = null;

	public void setRemovalListener(NotificationRemoveListener removalListener){
		this.removalListener = removalListener;
	}


	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

		try {
			Logger.debug(logTag + ".onNotificationRemoved Called. " + Logger.describeNotification(sbn));

			// Removals go to the separate removal slot, which is independent of the post listener.
			if(this.removalListener != null)
				this.removalListener.onNotificationRemoved(sbn);

			startAppKeyServiceDelayed();

		}
		catch (Exception ex) {
			String packageName = "";
			if(sbn != null) {
				packageName = sbn.getPackageName();
				if(packageName == null)
					packageName = "null";
			}

			Logger.error("Exception in onNotificationRemoved. package=" + packageName, ex);
		}

	}
	
	/**
	 * Static, so it applies across instances. It is set before the thread starts so that events
	 * arriving in the meantime do not start a second thread.
	 */
	public static boolean startPending = false;
	private void startAppKeyServiceDelayed() {
		boolean running = AppKeyService.isServiceRunning();
		
		Logger.verbose(logTag + ".startAppKeyServiceDelayed Called. isRunning=" + running + ", Waiting=" + startPending);
		
		if (AppKey.isLockscreenEnabled() && !running &&!startPending)
		{
			startPending = true;
			(new Thread(new ServiceRestartRunnable(this))).start();
		}
	}

	
	
}
