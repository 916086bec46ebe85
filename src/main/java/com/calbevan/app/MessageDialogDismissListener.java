/*
 * Dialog button handler for MessageDialog that closes the dialog on any button press, whichever
 * button was pressed.
 */
package com.calbevan.app;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when the button is clicked.
 */
class MessageDialogDismissListener implements DialogInterface.OnClickListener
{
    final MessageDialog owner;

    MessageDialogDismissListener(MessageDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
