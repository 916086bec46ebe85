/*
 * Answers a tap on the system-lock setting by showing a MessageDialog with that setting's title
 * and message.
 */
package com.calbevan.app;

import android.os.Bundle;
import android.preference.Preference;

import com.calbevan.widget.R;

/**
 * Explains the double lock: the system's own screen lock showing after the lockscreen.
 */
class SystemLockClickListener implements Preference.OnPreferenceClickListener
{
    final MainSettingsFragment owner;

    SystemLockClickListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Bundle args = new Bundle();
        args.putInt("title", R.string.pref_system_lock_dialog_title);
        // MessageDialog reads exactly these two keys, so their names must stay in step with it.
        args.putInt("message", R.string.pref_system_lock_dialog_message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        // Uses the owner fragment's manager because MessageDialog is a framework DialogFragment;
        // the tag names this dialog in that manager.
        dialog.show(owner.getFragmentManager(), "dialog_system_lock");
        // Returning true marks the click as handled.
        return true;
    }
}
