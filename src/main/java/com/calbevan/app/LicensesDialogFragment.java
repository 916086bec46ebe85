/*
 * Shows the licenses text in a plain dialog whose OK button just closes it.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.calbevan.widget.R;

/**
 * Lists the licenses of the software the app uses.
 */
public class LicensesDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about_licenses)
                .setMessage(R.string.licenses_body)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
