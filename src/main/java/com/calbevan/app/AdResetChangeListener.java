/*
 * Test mode change handler: whenever the watched preference changes, it clears the stored next-ad
 * timestamp to 0 and shows a short toast.
 */
package com.calbevan.app;

import android.preference.Preference;
import android.widget.Toast;

import com.calbevan.widget.AppKey;

/**
 * When the ad frequency override changes, reset the next ad timestamp
 */
class AdResetChangeListener implements Preference.OnPreferenceChangeListener
{
    final TestModeFragment owner;

    AdResetChangeListener(TestModeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        AppKey.setNextAdTimestamp(0L);
        Toast.makeText(owner.getActivity(), "Next ad timestamp reset", Toast.LENGTH_SHORT).show();
        // Returning true lets the preference keep its new value.
        return true;
    }
}
