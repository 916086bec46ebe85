/*
 * Tests the home screen from HomeActivity. Each test builds the activity with an intent and waits
 * until its FreeAppsFragment leaves LOADING. It then inspects list rows, started intents, menus
 * and stored settings, while a PlatformServer on loopback serves the app list, images and ad
 * clicks. Images are matched by their centre pixel against the served files. Installed apps are
 * faked through the shadow package manager. SDK_INT and the ad SDK's test devices are static, so
 * teardown restores them.
 */
package com.calbevan.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import localplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, from HomeActivity as the launcher starts it, against the platform
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeScreenTest {
    /**
     * One test replaces this instance after stopping it, so teardown stops whichever instance is
     * current.
     */
    private PlatformServer platform;
    /**
     * The real SDK level, captured when the test instance is built, before any test overwrites
     * SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void startPlatform() throws Exception {
        platform = TestSupport.startPlatform();
    }

    @After
    public void stopPlatform() {
        // SDK_INT is a static final field that some tests change by reflection, and testDevices is
        // a static set; both would leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ((java.util.Set<?>) ReflectionHelpers.getStaticField(com.facebook.ads.d.class, "testDevices")).clear();
        TestSupport.stopPlatform(platform);
    }

    /**
     * Sets up the activity and waits for the first load to end, in either LOADED or RETRY; callers
     * read the outcome from loadState.
     */
    private FreeAppsFragment open(Intent intent) throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final FreeAppsFragment fragment = (FreeAppsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_home_list);
        TestSupport.waitFor(() -> fragment.loadState != LoadState.LOADING);
        return fragment;
    }

    /**
     * List children are only the rows laid out on screen, so the adapter position is shifted by
     * the first visible position; a position outside them gives null.
     */
    private static View row(FreeAppsFragment fragment, int position) {
        ListView list = fragment.getListView();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Expects a BitmapDrawable; any other drawable type makes the cast throw ClassCastException.
     */
    private static int centerPixel(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Whether the view shows the served image: its centre has that image's colour (scaling aside). */
    private static boolean shows(View view, String servedImage) {
        // A drawable that is not a bitmap counts as not shown, so waitFor callers keep polling
        // until the image arrives.
        Drawable drawable = ((ImageView) view).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        // Decodes the same file the server sends, taken from the server class's resources.
        Bitmap served = BitmapFactory.decodeStream(PlatformServer.class.getResourceAsStream("data/images/" + servedImage));
        int expected = served.getPixel(served.getWidth() / 2, served.getHeight() / 2), actual = centerPixel(drawable);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) separately, allowing 12
        // levels each; alpha is ignored. For example, 0xFF3366CC against 0xFF3A60CC differs by 7
        // and 6, so it passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registers a package with a launcher activity named after it plus .Main, so the app treats it
     * as installed and can launch it.
     */
    private static void install(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        // A MAIN action with the LAUNCHER category is what getLaunchIntentForPackage looks for;
        // without the filter, the package would be installed but have no launch intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void listShowsServedAppsAsFeaturedAndRegularRows() throws Exception {
        // Installing the runner's package before opening makes its row read Installed.
        install("com.example.runner");
        FreeAppsFragment fragment = open(new Intent());
        assertEquals(LoadState.LOADED, fragment.loadState);
        assertEquals(6, fragment.apps.size()); // the fgl-only app is not served to this flavor
        // Images load asynchronously, so the test waits for row 2's icon before reading rows.
        TestSupport.waitFor(() -> shows(row(fragment, 2).findViewById(R.id.fragment_applist2_app_image), "icon_runner.png"));

        // Row 0 is the header, so row 1 holds apps[0], the featured app.
        View featured = row(fragment, 1);
        assertEquals("Puzzle Garden", text(featured, R.id.fragment_applist_feature_name));
        assertEquals("Leafy Games", text(featured, R.id.fragment_applist_feature_developer));
        // The description is the app's text followed by its reward on a second line.
        assertEquals("Grow a garden one puzzle at a time.\nReward: Unlock 50 bonus seeds", text(featured, R.id.fragment_applist_feature_description));
        assertEquals(View.VISIBLE, featured.findViewById(R.id.fragment_applist_feature_key).getVisibility());
        assertEquals("Free", text(featured, R.id.fragment_applist_feature_installed));
        assertTrue(shows(featured.findViewById(R.id.fragment_applist_feature_image), "feature_garden.png"));

        View installed = row(fragment, 2);
        assertEquals("Star Runner", text(installed, R.id.fragment_applist2_app_name));
        assertEquals("Installed", text(installed, R.id.fragment_applist2_app_installed));

        View noBenefit = row(fragment, 3);
        assertEquals("Daily word puzzles.", text(noBenefit, R.id.fragment_applist2_app_description));
        // An app without a benefit hides its key icon but keeps its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, noBenefit.findViewById(R.id.fragment_applist2_app_key).getVisibility());

        // The first request is the list fetch to /apps, whose JSON body asks for 15 apps for the
        // default flavor.
        String posted = platform.requests().get(0).body;
        assertTrue(posted, platform.requests().get(0).path.endsWith("/apps") && posted.contains("\"count\":15") && posted.contains("\"flavor\":\"default\""));
    }

    @Test
    public void platformDownShowsRetryRowThenCachedListOnceOneWasServed() throws Exception {
        platform.stop(); // the setting still points at its closed port
        FreeAppsFragment fragment = open(new Intent());
        // With no server, the load ends in RETRY, which shows the header plus one retry row.
        assertEquals(LoadState.RETRY, fragment.loadState);
        assertEquals(2, fragment.appListAdapter.getCount());
        View retry = row(fragment, 1).findViewById(R.id.fragment_applist_retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A server is running again before the retry is tapped; the tap puts the state straight
        // back to LOADING.
        platform = TestSupport.startPlatform();
        retry.performClick();
        assertEquals(LoadState.LOADING, fragment.loadState);
        TestSupport.waitFor(() -> fragment.loadState == LoadState.LOADED);
        assertEquals("Puzzle Garden", fragment.apps.get(0).name);

        // With the server stopped again, a new activity still shows six apps, which can only come
        // from what the earlier successful load stored.
        platform.stop();
        FreeAppsFragment cached = open(new Intent());
        assertEquals(LoadState.LOADED, cached.loadState);
        assertEquals(6, cached.apps.size());
    }

    @Test
    public void tappingARowLaunchesTheInstalledAppOrOpensTheAd() throws Exception {
        install("com.example.runner");
        FreeAppsFragment fragment = open(new Intent());
        ListView list = fragment.getListView();

        // The item position counts the header, so position 2 is apps[1], the installed runner; the
        // click starts that package's launch activity.
        list.performItemClick(row(fragment, 2), 2, 2);
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.runner", launched.getComponent().getPackageName());

        // The log is cleared so that the click event found below can only come from the ad tap.
        ShadowLog.clear();
        list.performItemClick(row(fragment, 1), 1, 1);
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        // An app that is not installed opens the server's click URL for its package as a VIEW
        // intent and logs an ad-app click event.
        assertEquals(platform.baseUrl() + "click/com.example.garden", ad.getDataString());
        assertTrue(ShadowLog.getLogsForTag("AppKey").stream().anyMatch(l -> l.msg.contains("&ea=click")
                && l.msg.contains("&ec=ad-app") && l.msg.contains("&el=com.example.garden")));
    }

    @Test
    public void headerSwitchStoresTheSettingStartsTheServiceAndRedraws() throws Exception {
        FreeAppsFragment fragment = open(new Intent());
        View header = row(fragment, 0);
        assertEquals(View.GONE, header.findViewById(R.id.fragment_applist_whoops_layout).getVisibility());
        // The lock picture's centre pixel before the toggle, used to show that the header redraws
        // with a different image.
        int lockImage = centerPixel(((ImageView) header.findViewById(R.id.fragment_applist_switcher_image)).getDrawable());
        // Each getNextStartedService call pops one intent, so looping until null empties the
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drop the services started on open
        }

        ((Switch) header.findViewById(R.id.fragment_applist_switcher_switch)).performClick();
        TestSupport.waitFor(() -> true);

        assertTrue(AppKey.isLockscreenEnabled());
        assertEquals(AppKeyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The header is fetched again after the redraw rather than reusing the old view.
        header = row(fragment, 0);
        assertEquals("Lockscreen on", text(header, R.id.fragment_applist_switcher_title));
        assertTrue(lockImage != centerPixel(((ImageView) header.findViewById(R.id.fragment_applist_switcher_image)).getDrawable()));
    }

    @Test
    public void headerShowsBenefitFromSdkCallerAndUnlockHeaderWhereUnsupported() throws Exception {
        // A BENEFIT extra from an SDK caller makes the header show the whoops text and stores the
        // benefit as the last one received.
        Intent fromSdk = new Intent().putExtra("CALLERID", "SDK").putExtra("BENEFIT", "50 coins");
        View header = row(open(fromSdk), 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.fragment_applist_whoops_layout).getVisibility());
        assertEquals("Whoops! Turn the lockscreen back on to keep 50 coins.", text(header, R.id.fragment_applist_whoops_detail));
        assertEquals("50 coins", PrefsStore.getString("LAST_BENEFIT_RECEIVED", null));
        // turned on the whoops text goes, turned off again it is back
        ((Switch) header.findViewById(R.id.fragment_applist_switcher_switch)).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, header.findViewById(R.id.fragment_applist_whoops_layout).getVisibility());
        ((Switch) header.findViewById(R.id.fragment_applist_switcher_switch)).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, header.findViewById(R.id.fragment_applist_whoops_layout).getVisibility());

        // At SDK 17 the header becomes a single TextView stating the lockscreen is not supported,
        // with no switch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        View unlockHeader = row(open(new Intent()), 0);
        assertNull(unlockHeader.findViewById(R.id.fragment_applist_switcher_switch));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lockscreen_not_supported_title), ((TextView) unlockHeader).getText().toString());
    }

    @Test
    public void menuFollowsSupportAndTestModeAndTheGuideShowsOnFirstOpenOnly() throws Exception {
        Activity home = open(new Intent()).getActivity();
        // The first open also starts the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertTrue(menu.findItem(R.id.home_activity2_action_settings).isVisible());
        assertFalse(menu.findItem(R.id.home_activity2_action_test).isVisible());
        shadowOf(home).clickMenuItem(R.id.home_activity2_action_help);
        assertEquals(GuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A second open starts no guide, so whether the guide was shown is kept between opens.
        assertNull("the guide shows once", shadowOf(open(new Intent()).getActivity()).getNextStartedActivity());

        AppKey.setTestMode(true);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        Activity again = open(new Intent()).getActivity();
        assertNull(shadowOf(again).getNextStartedActivity());
        menu = new RoboMenu(again);
        assertTrue(again.onCreateOptionsMenu(menu));
        assertFalse(menu.findItem(R.id.home_activity2_action_help).isVisible());
        assertFalse(menu.findItem(R.id.home_activity2_action_settings).isVisible());
        assertTrue(menu.findItem(R.id.home_activity2_action_test).isVisible());
    }

    @Test
    public void fanOverrideRowShowsTheLoadedAdInTestMode() throws Exception {
        AppKey.setTestMode(true);
        FreeAppsFragment fragment = open(new Intent());
        // Row 3 is the override app's row and turns into the ad layout only once the ad is fresh,
        // so the wait checks both conditions.
        TestSupport.waitFor(() -> fragment.isFanFresh() && row(fragment, 3).findViewById(R.id.fragment_applist_fan_title) != null);
        View ad = row(fragment, 3);
        assertEquals("Test ad", text(ad, R.id.fragment_applist_fan_title));
        assertEquals("Install", text(ad, R.id.fragment_applist_fan_button));
        assertTrue(text(ad, R.id.fragment_applist_fan_body).length() > 0);
        // The ad image arrives after the ad's texts, so it gets its own wait.
        TestSupport.waitFor(() -> shows(row(fragment, 3).findViewById(R.id.fragment_applist_fan_image), "ad_square.png"));
        Bitmap screen = TestSupport.screenshot(fragment.getActivity().getWindow().getDecorView(), "home_ad");
        // Compares a corner pixel of the ad row and of an app row in the same screenshot, so a
        // different background on the ad row fails the test.
        assertEquals("the ad row sits on the list like the app rows", TestSupport.cornerPixel(screen, row(fragment, 2)),
                TestSupport.cornerPixel(screen, row(fragment, 3)));
    }
}
