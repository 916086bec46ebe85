package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar, over the platform one: a(true) shows home as up.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
