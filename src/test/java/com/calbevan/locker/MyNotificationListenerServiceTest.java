/*
 * Drives MyNotificationListenerService as the system would, by binding it and sending posted and
 * removed notifications. Two binds must give one toast. Each event may schedule a delayed restart
 * of AppKeyService, which the static flag startPending tracks. The restart is skipped while the
 * lockscreen is off, and it starts nothing when auto restart is turned off in prefs. The @After
 * hook clears startPending and AppKeyService's private static running field so that no pending
 * restart leaks into later tests.
 */
package com.calbevan.locker;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification listener as the system binds it: the first-bind toast, and the delayed restart
 * of AppKeyService on notification events.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationListenerServiceTest {
    /**
     * The shadow of this application records started services, which the test checks after each
     * event.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        MyNotificationListenerService.startPending = false;
        ReflectionHelpers.setStaticField(AppKeyService.class, "running", false);
    }

    @Test
    public void firstSystemBindToastsOnceAndEventsRestartAppKeyService() throws Exception {
        // With running false, the listener treats AppKeyService as stopped, which it must for a
        // restart to be scheduled.
        ReflectionHelpers.setStaticField(AppKeyService.class, "running", false);
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        // A minimal notification from another package; only the event matters here, not its
        // content.
        StatusBarNotification sbn = new StatusBarNotification("com.mail", "com.mail", 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), System.currentTimeMillis());

        listener.onBind(new Intent(app, MyNotificationListenerService.class));
        // A second bind must not toast again.
        listener.onBind(new Intent(app, MyNotificationListenerService.class));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.guide_first_nls_bind), ShadowToast.getTextOfLatestToast());
        listener.onNotificationPosted(sbn);
        // The lockscreen is disabled by default, so the event is ignored at once and startPending
        // stays false.
        assertFalse("no restart while the lockscreen is off", MyNotificationListenerService.startPending);

        AppKey.setLockscreenEnabled(true);
        // With auto restart off, the delayed check still runs and clears startPending, but it
        // starts no service.
        PrefsStore.putBoolean(app.getString(R.string.PREFKEY_SERVICE_AUTO_RESTART), false);
        listener.onNotificationPosted(sbn);
        TestSupport.waitFor(() -> !MyNotificationListenerService.startPending);
        assertNull(shadowOf(app).getNextStartedService());

        PrefsStore.putBoolean(app.getString(R.string.PREFKEY_SERVICE_AUTO_RESTART), true);
        // A removal triggers the same delayed restart as a post.
        listener.onNotificationRemoved(sbn);
        // Checked at once, before the delay passes, no service has started yet.
        assertNull("only after the delay", shadowOf(app).getNextStartedService());
        TestSupport.waitFor(() -> !MyNotificationListenerService.startPending);
        // After the delay, AppKeyService is started.
        assertEquals(AppKeyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
