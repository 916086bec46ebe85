/*
 * Records the lock-screen kind in preferences as a KeyguardType ordinal and reads it back, either
 * as a name or as input to a check that runs only on API 21. startKeyguardWatcher launches the
 * KeyguardChecker thread that writes the value, and only on API 16 or later.
 */
package com.calbevan.analytics;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.calbevan.widget.AppKey;

public class KeyguardUtils {

	public static void startKeyguardWatcher() {
		// watch for keyguard state for API 16+
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			new Thread(new KeyguardChecker()).start();
		}
	}

	public static void setKeyguardType(KeyguardType type) {
		Logger.debug(".setKeyguardType type="+type.name());
		PrefsStore.putLong("KEYGUARD_TYPE", type.ordinal());
	}

	public static String getKeyguardType() {
		// An unset key gives -1, which matches no ordinal and returns null; a stored 1 returns
		// "swipe".
		int keyguardType = (int) PrefsStore.getLong("KEYGUARD_TYPE", -1);
		if (keyguardType == KeyguardType.NONE.ordinal()) return "none";
		if (keyguardType == KeyguardType.SWIPE.ordinal()) return "swipe";
		if (keyguardType == KeyguardType.SECURE.ordinal()) return "secure";
		return null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isDoubleKeyguardProblem() {
		boolean use = false;

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion == Build.VERSION_CODES.LOLLIPOP) {

			boolean systemKeyguard = false;

			try {
				KeyguardManager systemKeyguardManager = (KeyguardManager) AppKey.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
				if (systemKeyguardManager != null && (systemKeyguardManager.isKeyguardSecure() || systemKeyguardManager.isKeyguardLocked())) systemKeyguard = true;
			} catch (Exception e) {
				Logger.error("SystemKeyguardUtils.isDoubleKeyguardProblem exception checking keyguard", e);
			}

			// A stored SECURE or SWIPE returns true even if the system keyguard is now off.
			// Otherwise the live check decides: stored NONE with no lock active gives false.
			int keyguardType = (int) PrefsStore.getLong("KEYGUARD_TYPE", -1);
			if (keyguardType == KeyguardType.SECURE.ordinal()) {
				use = true;
			} else if (keyguardType == KeyguardType.SWIPE.ordinal()) {
				use = true;
			} else if (systemKeyguard == true) {
				use = true;
			} else {
				use = false;
			}

		}
		return use;
	}

}
