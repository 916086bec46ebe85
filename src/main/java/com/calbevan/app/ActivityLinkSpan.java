package com.calbevan.app;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * ClickableSpan that shows the licenses dialog when the 'link' is clicked.
 */
class ActivityLinkSpan extends ClickableSpan
{
    /**
     * The activity is looked up at click time, not when the span is built.
     */
    final AboutDialogFragment owner;

    ActivityLinkSpan(AboutDialogFragment owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Shows a dialog box with software licenses.
     */
    @Override
    public void onClick(View v)
    {
        // The licenses dialog is shown over whatever activity currently hosts the fragment.
        AboutLicensesDialogs.showLicensesDialog(owner.getActivity());
    }
}
