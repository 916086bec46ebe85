/*
 * Drives AppListAdapter from a FreeAppsFragment whose apps, loadState and fanLoadedTime are set
 * directly, with no network. While loading or retrying, the list is a header plus one status row.
 * Once loaded, it is the header plus one row per app. An override row becomes an ad row only while
 * a loaded ad is fresh.
 */
package com.calbevan.app;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home list's rows for each load state, and the hour for which a loaded ad stays fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    /**
     * Sets only the two fields these tests vary.
     */
    private static AppInfo app(boolean feature, String override) {
        AppInfo app = new AppInfo();
        app.feature = feature;
        app.overrideValue = override;
        return app;
    }

    @Test
    public void rowsFollowTheLoadStateAndAppKind() {
        FreeAppsFragment fragment = new FreeAppsFragment();
        fragment.apps = new java.util.ArrayList<AppInfo>();
        fragment.apps.add(app(true, ""));
        fragment.apps.add(app(false, ""));
        fragment.apps.add(app(false, "fan"));
        AppListAdapter adapter = new AppListAdapter(fragment, LayoutInflater.from(RuntimeEnvironment.getApplication()));

        // In both states, view type 2 is the header and view type 3 is the loading or retry row.
        for (LoadState state : new LoadState[] { LoadState.LOADING, LoadState.RETRY }) {
            fragment.loadState = state;
            assertEquals(2, adapter.getCount());
            assertEquals(2, adapter.getItemViewType(0));
            assertEquals(3, adapter.getItemViewType(1));
        }

        fragment.loadState = LoadState.LOADED;
        // One header plus three apps. Types 0 and 1 follow the feature flag, and position 2 holds
        // apps[1] because the header takes position 0.
        assertEquals(4, adapter.getCount());
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals("no ad loaded: a regular row", 1, adapter.getItemViewType(3));
        // A load time of now makes the ad fresh, so the fan override row switches to type 4.
        fragment.fanLoadedTime = System.currentTimeMillis();
        assertEquals(4, adapter.getItemViewType(3));
        assertEquals(fragment.apps.get(1), adapter.getItem(2));
    }

    @Test
    public void aLoadedAdIsFreshForAnHour() {
        FreeAppsFragment fragment = new FreeAppsFragment();
        assertFalse(fragment.isFanFresh());
        // 59 minutes ago is inside the hour and 61 minutes ago is outside it; a new fragment with
        // no load time is not fresh.
        fragment.fanLoadedTime = System.currentTimeMillis() - 59 * 60 * 1000;
        assertTrue(fragment.isFanFresh());
        fragment.fanLoadedTime = System.currentTimeMillis() - 61 * 60 * 1000;
        assertFalse(fragment.isFanFresh());
    }
}
