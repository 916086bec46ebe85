/*
 * Watches system UI visibility for the Lockscreen, stamping its activity time on every change.
 */
package com.calbevan.locker;

import android.view.View;

import com.calbevan.analytics.Logger;

	class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
	{
		final Lockscreen lockscreen;
		UiVisibilityListener(Lockscreen lockscreen)
		{
			this.lockscreen=lockscreen;
		}

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			lockscreen.touchActivityTime();
			Logger.debug("Lockscreen.onSystemUiVisibilityChange called with=" + String.valueOf(visibility) + " "
					+ Logger.describeSystemUiFlags(visibility));
			// reapply the navbar mode flags when the system changes them
			if (visibility != 0)
				lockscreen.setSystemUiFlags();

		}
	}
