/*
 * Click handler for the notification access preference that opens the system notification listener
 * settings screen from the owning fragment's activity.
 */
package com.calbevan.app;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

/**
 * Handle clicks on the notification access preference by opening the notification listener settings.
 */
class NotificationAccessClickListener implements Preference.OnPreferenceClickListener
{
    final MainSettingsFragment owner;

    NotificationAccessClickListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK opens the system settings screen in its own task, while CLEAR_TOP and
        // SINGLE_TOP reuse an instance already on top rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.getActivity().startActivity(intent);

        return true;
    }
}
