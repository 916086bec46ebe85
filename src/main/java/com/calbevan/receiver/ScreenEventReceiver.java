/*
 * Shows the Lockscreen activity in response to screen-on and screen-off broadcasts, unless a call
 * is ringing or active. Screen off records the time and starts the lockscreen if it is not both
 * created and started, so it is ready before the next wake. Screen on records the time, counts a
 * metric, and restarts the lockscreen only when it is not visible, the device is interactive, and
 * the last lockscreen user activity is more than 2 s old. The decisions rely on static state
 * shared through AppKey and Lockscreen.
 */
package com.calbevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.locker.Lockscreen;
import com.calbevan.widget.AppKey;

import java.util.Date;

public class ScreenEventReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("Received screen event intent="+ Logger.describeIntent(intent)+", isActivityCreated="+Lockscreen.created+", isActivityVisible="+Lockscreen.started);

	      TelephonyManager telMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	      int callState=telMgr.getCallState();
	      // Any non-idle state, ringing or off-hook, returns before any time or metric is
	      // recorded.
	      if(callState!=TelephonyManager.CALL_STATE_IDLE){Logger.debug("Phone in use");return;}
	       
	      String action = intent.getAction();
	      Intent lockscreenIntent = new Intent(context, Lockscreen.class);
	      // NEW_TASK is required to start an activity from a receiver context; the other flags
	      // keep the lockscreen out of recents and skip the transition animation.
	      lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | 
	                        Intent.FLAG_ACTIVITY_NO_ANIMATION); 
	      if (action.equals(Intent.ACTION_SCREEN_ON))
	      {
	    	  boolean isScreenOn=true;
		      AppKey.screenOnTime = new Date().getTime();
		      // On API 20 and up, PowerManager.isInteractive decides; on older versions the screen
		      // is assumed interactive.
		      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		      {
		    	isScreenOn= ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();  
		      }
	    	  if(!Lockscreen.started && isScreenOn)
		      {
	    		 // For example, screen on at 10,000 ms with last activity at 7,000 gives 3,000 >
	    		 // 2,000, so the lockscreen starts. A last activity time of 0 never starts it.
	    		 long delay=AppKey.screenOnTime-Lockscreen.lastUserActivityTime;
	    		 Logger.debug(delay+"ms since last lockscreen view event");
			     // only show the lockscreen if the last lockscreen view event is more than 2s old
			     if(Lockscreen.lastUserActivityTime>0 && delay>2000)
			     {
			    	 Logger.debug("ACTION_SCREEN_ON starting lockscreen activity");
					 context.startActivity(lockscreenIntent);
			     }
			     else{Logger.debug("ACTION_SCREEN_ON - another app turned it on");}
		      }else{Logger.debug("ACTION_SCREEN_ON - lockscreen already visible");}
	           // Counted for every screen-on that passes the call check, whether or not the
	           // lockscreen was started.
	           Analytics.incrementMetric(Analytics.METRIC_SCREEN_ON);
	      }	
	      if (action.equals(Intent.ACTION_SCREEN_OFF))
	      {
	    	 AppKey.screenOffTime = new Date().getTime();
	    	 if(!Lockscreen.created || !Lockscreen.started)
	    	 {
	    		 context.startActivity(lockscreenIntent);
	    		 Logger.debug("ACTION_SCREEN_OFF starting lockscreen activity");
	    	 }
	      }	
	}
}
