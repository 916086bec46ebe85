package com.calbevan.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.platform.TileLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import localplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the widget host meets it: placing, updates from serve_ads, tile
 * clicks, removal with the tile log upload; and the tile log's batches.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private PlatformServer platform;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ServiceController<WidgetUpdaterService> controller;
    private WidgetUpdaterService service;
    /**
     * Incremented for each command so every delivery gets a fresh start id, as the system would
     * give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        platform = TestSupport.startPlatform();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        controller = Robolectric.buildService(WidgetUpdaterService.class).create();
        service = controller.get();
        // uploaded within the day: updates queue no tile log upload, only removal forces one
        PrefsStore.putLong("LAST_BATCH_UPLOAD_TIMESTAMP", AppKey.getCurrentTimeSeconds());
    }

    @After
    public void tearDown() {
        controller.destroy();
        TestSupport.stopPlatform(platform);
    }

    /** Hands the next intent the app started to the updater service, as the system does. */
    private void deliverNext() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdaterService.class.getName(), intent.getComponent().getClassName());
        // The intent must be for the updater service; any other started service fails the test
        // here.
        service.onStartCommand(intent, 0, ++startId);
    }

    private ViewGroup flipper(int widgetId) {
        return (ViewGroup) widgets.getViewFor(widgetId).findViewById(R.id.Widget3_ViewFlipper);
    }

    private static String tile(View tile) {
        List<String> texts = new ArrayList<String>();
        // The flipper shows one tile at a time and collectTexts skips hidden views, so the tile is
        // made visible before it is read.
        tile.setVisibility(View.VISIBLE);
        TestSupport.collectTexts(tile, texts);
        // For example "[Puzzle Garden] key" is a tile with one text and its key icon shown.
        return texts + (tile.findViewById(R.id.widget3_item_key).getVisibility() == View.VISIBLE ? " key" : "");
    }

    private static boolean shown(View tile, int id) {
        return tile.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void placedWidgetShowsAdTilesOpensClicksAndUploadsTheirLog() throws Exception {
        // Creating the widget makes the provider start the updater twice, first with enabled and
        // then with update.
        int id = widgets.createWidget(AppKeyWidgetProvider.class, R.layout.widget3_connecting);
        deliverNext(); // enabled
        TestSupport.waitFor(() -> PrefsStore.getLong("WIDGET_ENABLED_TIMESTAMP", 0) > 0);
        // The enabled command stores its time in seconds; less than 5 s from now shows it used the
        // current time.
        assertTrue(AppKey.getCurrentTimeSeconds() - PrefsStore.getLong("WIDGET_ENABLED_TIMESTAMP", 0) < 5);
        // the first update comes after the out-of-box display
        PrefsStore.putLong("WIDGET_ENABLED_TIMESTAMP", AppKey.getCurrentTimeSeconds() - 60);
        Location southWest = new Location(LocationManager.GPS_PROVIDER);
        southWest.setLatitude(-33.9);
        southWest.setLongitude(-18.4);
        southWest.setTime(System.currentTimeMillis());
        southWest.setAccuracy(10);
        // This fix is what the update request sends as geo "-33.9,-18.4".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, southWest);

        deliverNext(); // update
        // Three tiles mean the serve_ads reply has been applied.
        TestSupport.waitFor(() -> flipper(id).getChildCount() == 3);
        JSONObject asked = new JSONObject(platform.requests().get(0).body);
        assertTrue(platform.requests().get(0).path.endsWith("/serve_ads"));
        // At least the 60 s by which the enabled time was moved back.
        assertTrue(asked.getLong("seconds_since_enabled") >= 60);
        assertEquals("-33.9,-18.4", asked.getString("geo"));
        ViewGroup tiles = flipper(id);
        assertEquals("[Puzzle Garden] key", tile(tiles.getChildAt(0)));
        assertEquals("[Star Runner]", tile(tiles.getChildAt(1)));
        assertEquals("[Half-price coffee, 0.4 mi]", tile(tiles.getChildAt(2)));
        // the text backdrop follows each image's aspect: 200x200, 300x200, 410x200
        assertTrue(shown(tiles.getChildAt(0), R.id.widget3_textbackdropgradient_1_00));
        assertTrue(shown(tiles.getChildAt(1), R.id.widget3_textbackdropgradient_1_50));
        // 200 / 200 = 1.00, 300 / 200 = 1.50 and 410 / 200 = 2.05 select the 1_00, 1_50 and 2_05
        // backdrops.
        assertTrue(shown(tiles.getChildAt(2), R.id.widget3_textbackdropgradient_2_05));

        // Clicking the second tile sends its PendingIntent, which shows up as the next started
        // service.
        tiles.getChildAt(1).performClick();
        Intent click = shadowOf(app).peekNextStartedService();
        // targetSdk 34: the framework refuses a PendingIntent without a mutability flag
        assertNotNull(PendingIntent.getService(app, 1, click, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // Delivering the click makes the updater log a click for ad-102 and open that ad's click
        // URL.
        deliverNext();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AppKey").stream()
                .anyMatch(l -> l.msg.contains("&ea=click, &ec=ad-widget, &el=ad-102")));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(platform.baseUrl() + "click/ad-102", opened.getDataString());

        // Disabling the widget forces the tile log upload, even though setUp marked today's upload
        // as done.
        new AppKeyWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        deliverNext();
        TestSupport.waitFor(() -> platform.requests().stream().anyMatch(r -> r.path.endsWith("/log")));
        JSONObject log = new JSONObject(platform.requests().stream().filter(r -> r.path.endsWith("/log"))
                .findFirst().get().body);
        assertTrue(log.getLong("time_offset") > 0);
        // times relative to the first shown tile; the clicked tile carries its click time
        String ads = log.getJSONObject("ads").getJSONArray("platform").toString();
        String geo = "\"-33.9,-18.4\"";
        // The ranges 0-1 and 0-2 allow for whole seconds ticking over during the test; ad-102 also
        // repeats the geo for its click.
        assertTrue(ads, ads.matches("\\[\\[\"ad-101\",[01]," + geo + "],\\[\"ad-102\",[01]," + geo + ",[0-2]," + geo
                + "],\\[\"ad-103\",[01]," + geo + "]]"));
        // After the upload the tile log is emptied, so its largest item id drops to 0.
        TestSupport.waitFor(() -> new TileLog().getMaxItemId() == 0);
    }

    @Test
    public void updateWithoutPlatformShowsCachedAdsElseConnecting() throws Exception {
        int id = widgets.createWidget(AppKeyWidgetProvider.class, R.layout.widget3_connecting);
        // The first started service is the enabled command and is dropped; the second is the
        // update, reused for every update below.
        shadowOf(app).getNextStartedService();
        Intent update = shadowOf(app).getNextStartedService();
        service.onStartCommand(update, 0, ++startId);
        TestSupport.waitFor(() -> flipper(id).getChildCount() == 3);

        // Starting a server and stopping it at once gives an address where nothing answers, so the
        // update request fails.
        PlatformServer down = PlatformServer.start();
        System.setProperty("calbevan.platform.url", down.baseUrl());
        down.stop();
        // Kept so the wait below can tell that new tiles replaced the old ones.
        View before = flipper(id).getChildAt(0);
        service.onStartCommand(update, 0, ++startId);
        // the host applies the new tiles on the updater's thread
        TestSupport.waitFor(() -> flipper(id).getChildCount() == 3 && flipper(id).getChildAt(0) != before);
        // The failed request falls back to the ads kept from the first update.
        assertEquals("[Puzzle Garden] key", tile(flipper(id).getChildAt(0)));

        // Emptying PLATFORM_CACHE removes that fallback, so the next failed update has no ads to
        // show.
        app.getSharedPreferences("PLATFORM_CACHE", 0).edit().clear().commit();
        service.onStartCommand(update, 0, ++startId);
        TestSupport.waitFor(() -> flipper(id).getChildCount() == 0);
        List<String> texts = new ArrayList<String>();
        TestSupport.collectTexts(widgets.getViewFor(id), texts);
        // With no tiles, the only visible text left is the connecting string.
        assertEquals("[" + app.getString(R.string.widget_connecting) + "]", texts.toString());
        // The update with no list also logs an exception event for the ad list.
        assertTrue(ShadowLog.getLogsForTag("AppKey").stream().anyMatch(l -> l.msg.contains(
                "&exd=Error iterating list of ads:NullPointerException:")));
    }

    @Test
    public void tileLogBatchesTilesNoLongerShownAndKeepsLaterOnes() throws Exception {
        TileLog log = new TileLog();
        Location here = new Location("gps");
        here.setLatitude(51.5);
        here.setLongitude(-0.25);
        Location none = new Location("network");
        // A Location with no fix set; as the expected batch below shows, ad-1 is sent without geo.
        log.append("platform", "ad-1", none);
        // append returns the row id that setClicked and setNotShowing take.
        long second = log.append("platform", "ad-2", here);
        log.setClicked(second, here);
        assertNull("tiles still shown are not sent", log.getBatch(0, 100));

        // Once ad-2 is no longer shown, the batch below holds both ad-1 and ad-2.
        log.setNotShowing(second);
        // The offset is ad-1's time, so ad-1's relative time is 0.
        long offset = log.getMinimumTimestamp();
        JSONObject batch = log.getBatch(offset, 100);
        // Appended after the batch was taken, so clearBatched must keep it even though it is no
        // longer showing.
        log.append("fan", "ad-3", none);
        log.append("", "ad-4", none); // an ad without a source
        // Marks everything not shown, so ad-3 and ad-4 qualify for the next batch.
        log.setAllNotShowing();
        log.clearBatched();
        String sent = batch.getJSONArray("platform").toString();
        assertTrue(sent, sent.matches("\\[\\[\"ad-1\",0],\\[\"ad-2\",[01],\"51.5,-0.25\",[0-2],\"51.5,-0.25\"]]"));

        JSONObject next = log.getBatch(0, 100);
        // Entries are keyed by source: "fan" and the empty source, since ad-1 and ad-2 were
        // cleared.
        assertEquals(2, next.length());
        assertEquals("ad-3", next.getJSONArray("fan").getJSONArray(0).getString(0));
        assertEquals("ad-4", next.getJSONArray("").getJSONArray(0).getString(0));
    }
}
