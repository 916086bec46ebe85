package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's navigation helper: a(activity) goes up to the parent activity
 * named in the manifest.
 */
public class au {

    public static void a(Activity activity) {
        activity.navigateUpTo(activity.getParentActivityIntent());
    }
}
