/*
 * Settings click handler that builds a mailto send intent to a fixed feedback address, with a
 * subject made from the app name, and starts it through a chooser from the owning fragment.
 */
package com.calbevan.app;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.widget.R;

/**
 * Opens an email chooser so the user can send feedback
 */
class FeedbackClickListener implements Preference.OnPreferenceClickListener
{
    final MainSettingsFragment owner;

    FeedbackClickListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Any exception while building or starting the intent is logged and not rethrown, and the
        // click is still reported as handled.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + ResourceUtils.getResourceString(R.string.app_name));
            owner.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        catch(Exception e) {
            Logger.error("Exception when sending feedback", e);
        }

        return true;
    }
}
