package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.t;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's action bar activity, on the platform activity: a(toolbar) makes
 * the toolbar the action bar, f() is the fragment manager and g() the action bar.
 */
public class e extends FragmentActivity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public t f() {
        return new t(getFragmentManager());
    }

    public a g() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
