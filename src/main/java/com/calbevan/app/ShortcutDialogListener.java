/*
 * Applies a dialog choice to one slot: it either warns that an unlock shortcut is still required,
 * or stores the chosen shortcut and saves all slots. It then dismisses the dialog, empties slots
 * holding the REMOVE entry and refreshes the targets.
 */
package com.calbevan.app;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.calbevan.widget.R;

class ShortcutDialogListener implements DialogInterface.OnClickListener {
	final GlowPadPreference preference;
	final int index;
	
	ShortcutDialogListener(GlowPadPreference pref, int item){
		preference = pref;
		index = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (preference.isUnlockShortcutRequired(index, which)){
			Toast.makeText(preference.context, preference.context.getString(R.string.unlock_shortcut_required), Toast.LENGTH_LONG).show();			
		} else {
			// which indexes availableShortcuts in the order ShortcutLoadTask built it.
			preference.shortcuts.set(index, preference.availableShortcuts.get(which));
			ShortcutHelper.saveShortcuts(preference.shortcuts, true);
		}
		
		dialog.dismiss();
		
		// clear any slot that was set to the remove entry
		for (int c=0; c<5; c++){
			ShortcutInfo shortcutInfo = preference.shortcuts.get(c);
			// A slot set to REMOVE becomes null in memory, so the targets refreshed below show it
			// as empty.
			if ((shortcutInfo != null) && (shortcutInfo.systemShortcut != null) && (shortcutInfo.systemShortcut.equals("REMOVE"))) preference.shortcuts.set(c, null);
		}
		preference.refreshTargets();
	}
}
