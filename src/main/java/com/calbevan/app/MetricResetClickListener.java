/*
 * Test mode click handler that overwrites the stored daily metric timestamp under
 * LAST_DAILY_METRIC_TIMESTAMP with the fixed value 1, then shows a short toast confirming the
 * reset.
 */
package com.calbevan.app;

import android.preference.Preference;
import android.widget.Toast;

import com.calbevan.analytics.PrefsStore;

/**
 * Resets the daily metric timestamp
 */
class MetricResetClickListener implements Preference.OnPreferenceClickListener
{
    final TestModeFragment owner;

    MetricResetClickListener(TestModeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", 1L);
        Toast.makeText(owner.getActivity(), "reset", Toast.LENGTH_SHORT).show();

        return true;
    }
}
