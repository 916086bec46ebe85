/*
 * Click handler for the translate preference, which MainSettingsFragment attaches only for the
 * default flavor. It builds and shows an alert with a title, a help message followed by a fixed
 * web address, and an OK button.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.preference.Preference;

import com.calbevan.analytics.ResourceUtils;
import com.calbevan.widget.R;

/**
 * Shows the translation help dialog.
 */
class TranslateClickListener implements Preference.OnPreferenceClickListener
{
    final MainSettingsFragment owner;

    TranslateClickListener(MainSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(owner.getActivity());
        dlgBuilder.setTitle(R.string.pref_translate_dialog_title);
        String message = ResourceUtils.getResourceString(R.string.pref_translate_dialog_message) + "\n\nhttp://translate.example/";
        dlgBuilder.setMessage(message);
        // The OK button's handler only dismisses the dialog.
        dlgBuilder.setPositiveButton(R.string.ok, new TranslateDialogDismissListener(this));

        AlertDialog dlg = dlgBuilder.create();
        dlg.show();

        return true;
    }
}
