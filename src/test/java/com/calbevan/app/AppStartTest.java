/*
 * Starts the app from the manifest. It resolves the package's launch intent and builds whatever
 * activity that intent names. It then waits until the home list is loaded and the local
 * PlatformServer has had at least one image request per visible row other than the header. After
 * checking the header switch and the app count, it writes a screenshot and prints every visible
 * text. The server is always stopped in finally.
 */
package com.calbevan.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import localplatform.PlatformServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a user does: the manifest's launcher activity, with the platform stand-in on
 * loopback. Writes a PNG of the screen (target/screenshots/home.png) and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreenWithServedApps() throws Exception {
        PlatformServer platform = TestSupport.startPlatform();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is read from the intent, so the test follows the manifest; the
            // cast to HomeActivity below throws if the launcher names another activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
            final FreeAppsFragment fragment = (FreeAppsFragment) ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.activity_home_list);
            TestSupport.waitFor(() -> fragment.loadState == LoadState.LOADED);
            // Image requests are counted against the list's child count minus the header, so the
            // screenshot is taken only after every row's image was requested.
            TestSupport.waitFor(() -> platform.requests().stream().filter(r -> r.path.contains("/images/")).count()
                    >= fragment.getListView().getChildCount() - 1);

            assertNotNull("header row", fragment.getListView().getChildAt(0).findViewById(R.id.fragment_applist_switcher_switch));
            assertTrue(fragment.apps.size() > 1);

            View screen = home.getWindow().getDecorView();
            TestSupport.screenshot(screen, "home");
            List<String> texts = new ArrayList<String>();
            TestSupport.collectTexts(screen, texts);
            System.out.println("Home screen (target/screenshots/home.png):\n  " + String.join("\n  ", texts));
        } finally {
            TestSupport.stopPlatform(platform);
        }
    }
}
