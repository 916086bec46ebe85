/*
 * Finds which of the preference's five target views was clicked. It opens the chooser at once if
 * shortcuts are loaded, otherwise loads them first.
 */
package com.calbevan.app;

import android.view.View;

class ShortcutClickListener implements View.OnClickListener {
	final GlowPadPreference preference;
	
	ShortcutClickListener(GlowPadPreference pref){
		preference = pref;
	}
	
	@Override
	public void onClick(View v) {
		// figure out which target was clicked
		int item = -1;
		for (int c=0; c<5; c++){
			// item stays -1 if v matches none of the five.
			if (preference.targetViews[c].equals(v)) item = c;
		}
		if (preference.availableShortcuts != null){
			// no initial query needed
			preference.showShortcutChooser(item);
		} else {
			new ShortcutLoadTask(preference,item).execute();
		}
	}
}
