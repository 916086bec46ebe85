/*
 * After an optional delay, restarts AppKeyService, depending on the user's auto-restart
 * preference, which falls back to a resource default. The restart waits 10 seconds on whatever
 * thread runs this, so it should not run on the UI thread. In every case, including an interrupted
 * wait, it clears MyNotificationListenerService.startPending when it ends.
 */
package com.calbevan.locker;

import android.content.Intent;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;

class ServiceRestartRunnable implements Runnable {

	final MyNotificationListenerService service;
	
	ServiceRestartRunnable(MyNotificationListenerService service) {
		this.service = service;
	}
		
	@Override
    public void run() {
		try {
			
			// User can turn service auto-restart on/off in Settings
			boolean autoRestartEnabled = PrefsStore.getBoolean(
					AppKey.getAppContext().getString(R.string.PREFKEY_SERVICE_AUTO_RESTART), 
					AppKey.getAppContext().getResources().getBoolean(R.bool.PREFKEYDEFAULT_SERVICE_AUTO_RESTART));
			
			if(autoRestartEnabled)
			{
				Logger.info("AppKeyService will restart in 10 seconds. Turn off lockscreen in AppKey settings if you wish to disable.");
				// An InterruptedException here skips the restart but still reaches the flag reset
				// below.
				Thread.sleep(10000);
				Intent startService = new Intent(AppKey.getAppContext(), AppKeyService.class);						
				AppKey.getAppContext().startService(startService);
			}
			else
			{
				Logger.info("AppKeyService not set to auto-restart. You can enable this in settings.");
			}
		} catch(InterruptedException ex) {	
		}
		MyNotificationListenerService.startPending = false;
	}
	
}
