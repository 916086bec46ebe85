package com.calbevan.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import localplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly widget_info upload, started with the app's service, and the device facts it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSyncTest {

    @After
    public void tearDown() {
        // running is a static field of AppKeyService, so without this reset the next test would
        // start with the flag this one left.
        ReflectionHelpers.setStaticField(AppKeyService.class, "running", false);
    }

    @Test
    public void appServiceStartsWeeklyWidgetInfoSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Expected back lowercased, as country_code "fr".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("FR");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + app.getPackageName())), market);

        PlatformServer platform = TestSupport.startPlatform();
        try {
            // Creating the service is enough; the next started service must be the sync service.
            Robolectric.buildService(AppKeyService.class).create();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(PlatformSyncService.class.getName(), start.getComponent().getClassName());
            // startCommand(0, 1) runs the first sync; the instance is kept so onHandleIntent can
            // be called again below.
            PlatformSyncService sync = Robolectric.buildService(PlatformSyncService.class, start).create().startCommand(0, 1).get();
            // The timestamp appears once the upload has gone through, so waiting on it waits for
            // the request.
            TestSupport.waitFor(() -> PrefsStore.getLong("LAST_PLATFORM_SYNC_TIMESTAMP", 0) > 0);
            assertEquals(1, platform.requests().size());
            assertTrue(platform.requests().get(0).path.endsWith("/widget_info"));
            JSONObject sent = new JSONObject(platform.requests().get(0).body);
            assertEquals(DeviceInfo.getDeviceId(), sent.getString("device_id"));
            // 32 uppercase hex digits, that is 128 bits.
            assertTrue(sent.getString("device_id").matches("[0-9A-F]{32}"));
            assertEquals("1.0", sent.getString("widget_version"));
            assertEquals("fr", sent.getString("country_code"));
            assertEquals("com.android.vending", sent.getString("installer_packagename"));
            assertEquals("com.android.vending", sent.getString("market_handlers"));

            // within the week nothing is sent
            long weekAgo = AppKey.getCurrentTimeSeconds() - 604800;
            PrefsStore.putLong("LAST_PLATFORM_SYNC_TIMESTAMP", weekAgo + 60);
            sync.onHandleIntent(start);
            assertEquals(1, platform.requests().size());

            // past the week it tries three times; a failed sync is tried again on the next start
            PrefsStore.putLong("LAST_PLATFORM_SYNC_TIMESTAMP", weekAgo - 1);
            platform.stop();
            // Clears earlier logs so the count below covers only this run.
            ShadowLog.clear();
            sync.onHandleIntent(start);
            assertEquals(3, ShadowLog.getLogsForTag("AppKey").stream().filter(l -> l.msg.equals("Communication error")).count());
            // Failure leaves the stored time where it was set, one second past the week.
            assertEquals(weekAgo - 1, PrefsStore.getLong("LAST_PLATFORM_SYNC_TIMESTAMP", 0));
        } finally {
            TestSupport.stopPlatform(platform);
        }
    }
}
