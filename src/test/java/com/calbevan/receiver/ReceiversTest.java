/*
 * Sends the system's boot and Play install-referrer broadcasts through the application and checks
 * what the manifest's receivers do. Boot starts AppKeyService. A referrer is stored in PrefsStore,
 * rebroadcast as REFERRER_RECEIVED and logged, and its utm_source is later tagged onto screen
 * views as cd5.
 */
package com.calbevan.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKeyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's receivers, reached by the system's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootStartsAppKeyService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must run before the started service
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppKeyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void installReferrerIsStoredAnnouncedForwardedAndTagsScreenViews() {
        Application app = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=promo&utm_medium=banner";
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(referrer, PrefsStore.getString("INSTALL_REFERRER", null));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.calbevan.app.REFERRER_RECEIVED".equals(i.getAction())));
        assertEquals("campaign referrer=" + referrer, ShadowLog.getLogsForTag("CampaignTrackingReceiver").get(0).msg);
        Analytics.sendScreenView("HomeActivity");
        // cd5 carries the referrer's utm_source, here "promo"; the trailing comma keeps a longer
        // value that starts with "promo" from matching.
        assertTrue(ShadowLog.getLogsForTag("AppKey").stream().anyMatch(l -> l.msg.contains("&cd5=promo,")));
    }
}
