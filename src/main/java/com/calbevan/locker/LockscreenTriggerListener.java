/*
 * Turns a completed glow-pad gesture into an unlock action. The triggered target index selects a
 * drawable from the lockscreen's target list, and that drawable's tag carries the ShortcutInfo to
 * run. A camera or settings shortcut, or an app shortcut, is launched and counted as a shortcut
 * unlock. Anything else is counted as a plain unlock. The lockscreen activity is always finished
 * and the widget reset. The other gesture callbacks are left empty.
 */
package com.calbevan.locker;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.app.SettingsActivity;
import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.libs.GlowPadBackport.GlowPadView;
import com.libs.GlowPadBackport.TargetDrawable;

class LockscreenTriggerListener implements GlowPadView.OnTriggerListener {

	/**
	 * Shared with the lockscreen, whose self activity, targetDrawables and unlockWidget are all
	 * read here.
	 */
	final Lockscreen lockscreen;

	LockscreenTriggerListener(Lockscreen lockscreen) {
		this.lockscreen = lockscreen;
	}
	
	@Override
	public void onTrigger(View view, int target) {
		TargetDrawable drawable = lockscreen.targetDrawables.get(target);		
		// Each target drawable is expected to carry a ShortcutInfo tag; any other tag type fails
		// this cast.
		ShortcutInfo si = (ShortcutInfo) drawable.getTag();
		Logger.debug("Lockscreen.onTrigger Target triggered! ID=" + target + ", " + si.label);
		
		Intent shortcutIntent = null;
		// System shortcuts are matched by name. Any name other than "CAMERA" or "PLUS" (UNLOCK)
		// leaves the intent null and counts as a plain unlock.
		if(si.systemShortcut != null) {
			if(si.systemShortcut.equals("CAMERA")) {
				// API 17 and later use the secure still-image action, so the camera can open over
				// the keyguard; older releases fall back to the plain camera action.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					shortcutIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
				} else {
					shortcutIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				}
				// NEW_TASK is needed because the lockscreen activity is about to finish;
				// SINGLE_TOP with CLEAR_TOP reuses a camera already on top of its task instead of
				// stacking another.
				shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP
		                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else if(si.systemShortcut.equals("PLUS")) {
				shortcutIntent = new Intent(lockscreen.self, SettingsActivity.class);
			}			
		} else {
			shortcutIntent = ShortcutHelper.createLaunchIntent(si);
		}
				
		// A null from createLaunchIntent also lands in the plain-unlock branch.
		if(shortcutIntent != null) {
			lockscreen.self.startActivity(shortcutIntent);
			Analytics.incrementMetric(Analytics.METRIC_UNLOCKS_SHORTCUT);
		} else {
			Analytics.incrementMetric(Analytics.METRIC_UNLOCKS);
		}
		// Runs for every trigger, whether or not an intent was started.
		lockscreen.self.finish();
		lockscreen.unlockWidget.reset(true);
	}

	@Override
	public void onReleased(View view, int target) {
	}

	@Override
	public void onGrabbed(View view, int target) {
		// do nothing
	}

	@Override
	public void onGrabbedStateChange(View view, int grabbedState) {
		// do nothing
	}

	@Override
	public void onFinishFinalAnimation() {		
	}

}
