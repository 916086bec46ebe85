package com.calbevan.app;

import android.content.Intent;
import android.preference.Preference;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;

/**
 * Listen for changes of the lockscreen toggle. Enable or disable the lock screen if the setting changes.
 */
class LockscreenToggleListener implements Preference.OnPreferenceChangeListener
{
    final MainSettingsFragment owner;

    LockscreenToggleListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Only the lockscreen checkbox is acted on, yet true is returned for every preference, so
        // any new value is saved.
        if(preference == owner.lockscreenPref) {
            // apply the new value immediately
            boolean isLockscreenEnabled = (Boolean)newValue;
            Logger.debug(owner.tag + ".onPreferenceChange lockscreenEnabled=" + isLockscreenEnabled);

            // The setting is applied before the service is started, so the service picks up the
            // new state.
            AppKey.setLockscreenEnabled(isLockscreenEnabled);

            // call the service so it picks up the new lockscreen state
            Intent intent = new Intent(owner.getActivity(), AppKeyService.class);
            owner.getActivity().startService(intent);
        }

        return true;
    }
}
