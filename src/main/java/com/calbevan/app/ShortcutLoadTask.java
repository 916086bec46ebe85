/*
 * Builds the preference's availableShortcuts off the UI thread while a horizontal progress dialog
 * is shown, then opens the chooser for the requested slot. The list begins with the unlock entry,
 * then camera if the device has one, then remove, followed by launcher activities sorted by
 * display name. AsyncTask runs the steps in order, so the dialog exists before any progress update
 * and the chooser opens only after the list is complete.
 */
package com.calbevan.app;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.calbevan.analytics.Utils;
import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShortcutLoadTask extends AsyncTask<Void, Integer, Void> {
	final GlowPadPreference preference;
	private ProgressDialog progressDialog;
	private int index; // index of shortcut to be worked on
	
	public ShortcutLoadTask(GlowPadPreference pref, int item){
		super();
		preference = pref;
		index = item;		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(preference.context);
		progressDialog.setTitle(preference.context.getString(R.string.loading_please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		PackageManager pm = AppKey.getAppContext().getPackageManager();
		// MAIN with LAUNCHER matches the activities a home screen lists.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> allActivities = pm.queryIntentActivities(i, 0);
		
		// Sorted by label, so launcher entries appear alphabetically after the system entries.
		Collections.sort(allActivities, new ResolveInfo.DisplayNameComparator(pm));
		if (allActivities != null){
			// The capacity leaves room for two system entries beyond the activities; a third, the
			// camera, makes the list grow.
			preference.availableShortcuts = new ArrayList<ShortcutInfo>(allActivities.size()+2);
		} else {
			preference.availableShortcuts = new ArrayList<ShortcutInfo>(2);
		}
		// system entries first: unlock, camera (if the device has one), remove
		Drawable d = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_lockscreen_unlock_cropped);
		Utils.adjustDrawable(d);
		ShortcutInfo unlock = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_unlock), d);
		// The system entries have a null component and are told apart by their systemShortcut tag.
		unlock.systemShortcut = "UNLOCK";
		preference.availableShortcuts.add(unlock);
		
		// Because the camera entry is added only with FEATURE_CAMERA, later indexes shift: remove
		// sits at 2 with a camera and at 1 without.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			d = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_lockscreen_camera_cropped);
			Utils.adjustDrawable(d);
			ShortcutInfo camera = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_camera), d);
			camera.systemShortcut = "CAMERA";
			preference.availableShortcuts.add(camera);
		}
		d = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_menu_close_clear_cancel);
		ShortcutInfo removeShortcut = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_remove), d);
		removeShortcut.systemShortcut = "REMOVE";
		preference.availableShortcuts.add(removeShortcut);

		if (allActivities != null){
			for (int c=0; c < allActivities.size(); c++){
				// Sends the total and then the current index, matching onProgressUpdate's max and
				// progress. The fifth of 40 activities sends (40, 4).
				publishProgress(allActivities.size(), c);
				ResolveInfo r = allActivities.get(c);
				String label = r.loadLabel(pm).toString();
				String packageName = r.activityInfo.applicationInfo.packageName;
				String activityName = r.activityInfo.name;
				Drawable icon = r.activityInfo.loadIcon(pm);
				// Built from the owning package and the activity class name, so it identifies that
				// exact activity.
				ComponentName component = new ComponentName(packageName, activityName);
				preference.availableShortcuts.add(new ShortcutInfo(component, label, icon));
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// By this point availableShortcuts is complete, so the chooser sees every entry.
		progressDialog.dismiss();
		preference.showShortcutChooser(index);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(values[1]);
		progressDialog.setMax(values[0]);
	}
	
}
