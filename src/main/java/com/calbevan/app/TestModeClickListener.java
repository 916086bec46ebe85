/*
 * Counts taps on the unlock slide image and, on the tenth tap inside one window, turns on logcat
 * logging and test mode and shows a toast.
 */
package com.calbevan.app;

import android.view.View;
import android.widget.Toast;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Utils;
import com.calbevan.widget.AppKey;

import java.util.Date;

/**
 * Enables logging and test mode after ten clicks within ten seconds
 */
class TestModeClickListener implements View.OnClickListener
{
	final GuideSlideFragment hostFragment;
	TestModeClickListener(GuideSlideFragment hostFragment)
	{
		this.hostFragment = hostFragment;
		this.lastClickTime = 0;
		this.clickCount = 0;
	}
	private long lastClickTime;
	private int clickCount;
	@Override public void onClick(View v) {
		long now = (new Date()).getTime();
		// The window starts at the first tap of a run and later taps do not move it. Taps at 0,
		// 1000, … 9000 ms reach ten; a tap at 10001 ms starts a new run at 1.
		if((now - 10000)  > this.lastClickTime)
		{
			this.lastClickTime = now;
			this.clickCount = 1;
		}
		else
		{
			this.clickCount++;
			if(this.clickCount >= 10)
			{
				PrefsStore.putBoolean("LOGCAT_ENABLED", true);
				AppKey.setTestMode(true);
				Logger.loadLoggingFlag();

				Toast.makeText(hostFragment.getActivity(), "test mode enabled", Toast.LENGTH_SHORT).show();
				// Resetting to 0 while keeping lastClickTime means further taps in the same window
				// count up from 1 again.
				this.clickCount = 0;
			}
		}
		
		Logger.debug("test listener clicks=" + clickCount + ", first=" + Utils.formatTime(this.lastClickTime));
	}
}
