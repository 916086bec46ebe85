package com.calbevan.app;

import android.preference.Preference;

/**
 * Export some debug data by email
 */
class DumpClickListener implements Preference.OnPreferenceClickListener
{
    final TestModeFragment owner;

    DumpClickListener(TestModeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // build and send the dump on another thread
        Runnable r = new StateDumpRunnable(this);
        // The dump is built on a new thread, so reading state and preferences does not run on the
        // UI thread.
        Thread t = new Thread(r);
        t.start();

        return true;
    }
}
