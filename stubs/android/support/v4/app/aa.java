package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment pager adapter: a(position) gives the page's fragment
 * and b() the page count; show puts a page into the pager's container.
 */
public abstract class aa {
    private final t fragmentManager;

    public aa(t fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public void show(ViewGroup container, int position) {
        fragmentManager.manager.beginTransaction().replace(container.getId(), a(position)).commit();
    }
}
