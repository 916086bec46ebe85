/*
 * Change handler for the test-platform checkbox that switches PlatformConfig between the test and
 * production platform and toasts which one is now chosen.
 */
package com.calbevan.app;

import android.preference.Preference;
import android.widget.Toast;

import com.calbevan.widget.PlatformConfig;

/**
 * Switches between the test and the production platform
 */
class PlatformChangeListener implements Preference.OnPreferenceChangeListener
{
    final TestModeFragment owner;

    PlatformChangeListener(TestModeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The cast expects a checkbox-style preference that supplies a Boolean; any other value
        // type throws ClassCastException.
        boolean isTestPlatform = (Boolean)newValue;
        PlatformConfig.setUseTestPlatform(isTestPlatform);
        Toast.makeText(owner.getActivity(), "Will use " + (isTestPlatform ? "test" : "production") + " platform", Toast.LENGTH_SHORT).show();
        return true;
    }
}
