package com.calbevan.app;

import android.content.DialogInterface;

/**
 * Dismiss the translate dialog when the user clicks ok
 */
class TranslateDialogDismissListener implements DialogInterface.OnClickListener
{
    final TranslateClickListener owner;

    TranslateDialogDismissListener(TranslateClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Closes the translate dialog. The button index is ignored.
        dialog.dismiss();
    }
}
