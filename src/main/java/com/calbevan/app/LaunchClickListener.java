/*
 * Handles the guide's launch button. It turns the AppKey lockscreen setting on, starts
 * AppKeyService and shows a toast. It then opens the Lockscreen activity in a new task and
 * finishes the hosting guide activity.
 */
package com.calbevan.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calbevan.analytics.Logger;
import com.calbevan.locker.Lockscreen;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;

class LaunchClickListener implements View.OnClickListener
{
	final GuideSlideFragment hostFragment;
	LaunchClickListener(GuideSlideFragment hostFragment)
	{
		this.hostFragment = hostFragment;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("GuideSlideFragment launchButton clicked");
		Activity activity = hostFragment.getActivity();
			
		AppKey.setLockscreenEnabled(true);

		//start our service
		activity.startService(new Intent(activity,AppKeyService.class));

		Toast.makeText(activity, activity.getString(R.string.guide_enabling_appkey_lockscreen), Toast.LENGTH_LONG).show();
		
		Intent lockScreen = new Intent(activity, Lockscreen.class);
		// NEW_TASK starts the lockscreen in its own task, EXCLUDE_FROM_RECENTS keeps it off the
		// recents list, and NO_ANIMATION skips the transition.
		lockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(lockScreen);

		hostFragment.getActivity().finish();
		

	}
}
