package com.calbevan.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

/**
 * Helpers to show the About and Licenses dialogs
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutLicensesDialogs {

	/**
	 * 
	 * @param activity the activity hosting the dialog fragment.
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void showAboutDialog(Activity activity) {

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing a dialog already shown under this tag, in the same transaction, keeps two
        // copies from stacking.
        Fragment prev = fm.findFragmentByTag("dialog_about");
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets Back undo the transaction, which dismisses the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        AboutDialogFragment newFragment = new AboutDialogFragment();
        // show commits ft under this tag, and the tag must match the findFragmentByTag lookup
        // above.
        newFragment.show(ft, "dialog_about");
	}

	/**
	 * 
	 * @param activity the activity hosting the dialog fragment.
	 */
	public static void showLicensesDialog(Activity activity) {

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_licenses");
        if (prev != null) {
            ft.remove(prev);
        }
        // The same remove-then-show pattern as the About dialog, using its own tag.
        ft.addToBackStack(null);

        // Create and show the dialog.
        LicensesDialogFragment newFragment = new LicensesDialogFragment();
        newFragment.show(ft, "dialog_licenses");
	}
}
