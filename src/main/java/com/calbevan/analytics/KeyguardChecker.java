/*
 * Runs once on the thread that KeyguardUtils.startKeyguardWatcher starts. After five seconds, if
 * the screen is off, it records the keyguard as SECURE, SWIPE or NONE through
 * KeyguardUtils.setKeyguardType.
 */
package com.calbevan.analytics;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.calbevan.widget.AppKey;

final class KeyguardChecker implements Runnable {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void run() {
		try {
			// wait before checking the screen and keyguard state
			Thread.sleep(5000);
			PowerManager powerManager = (PowerManager) AppKey.getAppContext().getSystemService(Context.POWER_SERVICE);
			boolean screenOn = powerManager.isScreenOn();
			if (screenOn == false) {
				KeyguardManager keyguardManager = (KeyguardManager) AppKey.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
				// A secure keyguard wins over one that is merely locked. With the screen on
				// nothing is recorded, and an interrupt during the sleep ends the run silently.
				if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
					KeyguardUtils.setKeyguardType(KeyguardType.SECURE);
				} else {
					if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
						KeyguardUtils.setKeyguardType(KeyguardType.SWIPE);
					} else {
						KeyguardUtils.setKeyguardType(KeyguardType.NONE);
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}
}
