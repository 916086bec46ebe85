/*
 * Settings click handler that opens the about dialog through AboutLicensesDialogs, using the
 * owning fragment's activity as the context.
 */
package com.calbevan.app;

import android.preference.Preference;

/**
 * Shows the about dialog
 */
class AboutClickListener implements Preference.OnPreferenceClickListener
{
    final MainSettingsFragment owner;

    AboutClickListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        AboutLicensesDialogs.showAboutDialog(owner.getActivity());
        // Returning true reports the click as handled.
        return true;
    }
}
