/*
 * Tests how ScreenEventReceiver decides whether to start the Lockscreen activity. The decision
 * reads the static state of Lockscreen and AppKey, the power state and the call state. screenEvent
 * calls onReceive directly and reports the activity started, if any. One test instead sends a real
 * broadcast to the receiver AppKeyService registers. Because the state is static, resetStatics
 * clears it after each test.
 */
package com.calbevan.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.locker.Lockscreen;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen on and off as the system sends them to the receiver that AppKeyService registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventReceiverTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // These statics outlive a test; if started were left true, it would suppress every start
        // in the next test.
        Lockscreen.created = Lockscreen.started = false;
        Lockscreen.lastUserActivityTime = 0;
        AppKey.screenOnTime = AppKey.screenOffTime = AppKey.lockscreenStartTime = 0;
    }

    private String screenEvent(String action) {
        new ScreenEventReceiver().onReceive(app, new Intent(action));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Null means this event started no activity.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenOffThroughServiceReceiverStartsLockscreenUnlessShown() {
        AppKey.setLockscreenEnabled(true);
        // Starting the service registers the screen receiver, so the real broadcast below reaches
        // it; the service is destroyed at the end so it does not outlive the test.
        ServiceController<AppKeyService> service = Robolectric.buildService(AppKeyService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Lockscreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // created alone does not block a start; only started does.
        Lockscreen.created = true;
        assertEquals(Lockscreen.class.getName(), screenEvent(Intent.ACTION_SCREEN_OFF));
        Lockscreen.started = true;
        assertNull(screenEvent(Intent.ACTION_SCREEN_OFF));
        service.destroy();
    }

    @Test
    public void screenOnStartsLockscreenTwoSecondsAfterItsLastActivityAndCountsEach() {
        // 1000 ms since the last activity is under the two-second threshold, so nothing starts;
        // 3000 ms below is over it.
        Lockscreen.lastUserActivityTime = System.currentTimeMillis() - 1000;
        assertNull(screenEvent(Intent.ACTION_SCREEN_ON));
        Lockscreen.lastUserActivityTime = System.currentTimeMillis() - 3000;
        assertEquals(Lockscreen.class.getName(), screenEvent(Intent.ACTION_SCREEN_ON));
        Lockscreen.started = true;
        assertNull(screenEvent(Intent.ACTION_SCREEN_ON));
        Lockscreen.started = false;
        // A screen-on while the device is not interactive starts nothing either.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertNull(screenEvent(Intent.ACTION_SCREEN_ON));
        // Four screen-on events were received above and each one is counted, whether or not it
        // started the lockscreen.
        assertEquals(4, PrefsStore.getLong("DAILY_METRIC9", 0));
    }

    @Test
    public void callInProgressSkipsScreenOnAndOff() {
        // Activity 3 s ago would start the lockscreen on screen-on, so only the call state
        // explains the nulls below.
        Lockscreen.lastUserActivityTime = System.currentTimeMillis() - 3000;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            assertNull(screenEvent(Intent.ACTION_SCREEN_OFF));
            assertNull(screenEvent(Intent.ACTION_SCREEN_ON));
        }
        // Events skipped for a call are not counted either.
        assertEquals(0, PrefsStore.getLong("DAILY_METRIC9", 0));
    }
}
