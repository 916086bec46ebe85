/*
 * Builds the About dialog. It reads the app's version name from PackageManager, falling back to
 * "N/A", and formats it into the about_body HTML string. A licenses line follows, made clickable
 * as a whole through an ActivityLinkSpan. The text goes into an inflated TextView inside an
 * AlertDialog whose OK button uses SettingsDismissListener.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.calbevan.widget.R;

/**
 * about information dialog
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = getActivity().getPackageManager();
        String pkgName = getActivity().getPackageName();
        String versionText = "N/A";
        try {
            PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
            versionText = pInfo.versionName;
        } catch (NameNotFoundException e) {
            // keep "N/A" as the version text
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // getString fills versionText into the resource's format placeholder before the result is
        // parsed as HTML.
        ssb.append(Html.fromHtml(getString(R.string.about_body, versionText)));

        SpannableString li = new SpannableString(getString(R.string.about_licenses));
        // The span covers the whole licenses string, from 0 to its length, with no span flags.
        li.setSpan(new ActivityLinkSpan(this), 0, li.length(), 0);
        ssb.append("\n\n");
        ssb.append(li);

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog_about layout root must be a TextView for this cast. It is inflated with no
        // parent because the AlertDialog supplies the container.
        TextView tv = (TextView) mInflater.inflate(R.layout.dialog_about, null);

        tv.setText(ssb);
        // Without a LinkMovementMethod, taps never reach the ActivityLinkSpan or the HTML links.
        tv.setMovementMethod(new LinkMovementMethod());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_about_title)
                .setView(tv)
                .setPositiveButton(R.string.ok,
                        new SettingsDismissListener(this))
                .create();

    }

}
