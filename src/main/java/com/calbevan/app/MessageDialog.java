/*
 * A reusable dialog whose title and message string ids come from its arguments, so callers choose
 * the text without subclassing.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.calbevan.widget.R;

/**
 * A dialog with the title and message whose string ids are in its "title" and "message" arguments,
 * closed by its OK button.
 */
public class MessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(R.string.ok, new MessageDialogDismissListener(this))
                .create();
    }
}
