package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's ListFragment on the platform one. d(Bundle) and j() are the
 * support library's onCreate and onResume steps: subclasses override them and this class calls them.
 */
public class ListFragment extends android.app.ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(savedInstanceState);
    }

    /** The onCreate step; nothing to do here beyond the platform's own. */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        j();
    }

    /** The onResume step; nothing to do here beyond the platform's own. */
    public void j() {
    }
}
