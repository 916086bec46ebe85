/*
 * Checks the "GALogger hit" lines that the analytics code writes under the AppKey log tag. It
 * covers the once-a-day fullday event built from the daily counters, a screen view with its custom
 * dimensions, and the fallbacks for the device id and the country. Hits are read back from
 * ShadowLog. Time is steered by rewriting the stored LAST_DAILY_METRIC_TIMESTAMP. Static state
 * that outlives a test is reset after each one.
 */
package com.calbevan.analytics;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics hits as the tracker stand-in hands them to GaLogger, and the device facts they carry.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * One day in milliseconds, used to age the stored daily timestamp.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * lockscreenTried is static in Analytics and the geocoder answer is static here, so both are
     * put back or later tests would inherit this test's values.
     */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Analytics.class, "lockscreenTried", false);
        AnsweringGeocoder.answer = new ArrayList<Address>();
    }

    /** A geocoder without a backend: it answers what the test sets, no addresses by default. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static so a test can change the answer while a LocationHelper is already using the
         * shadow; a test sets it to null to act as a geocoder that returns nothing.
         */
        static List<Address> answer = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /**
     * Keeps only hit lines whose parameters contain &t= followed by the given hit type, in log
     * order; all other log lines are dropped.
     */
    private static List<String> hits(String kind) {
        return ShadowLog.getLogsForTag("AppKey").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("GALogger hit") && m.contains("&t=" + kind)).collect(Collectors.toList());
    }

    @Test
    public void countersAreSentAsFulldayEventOnceADayAndReset() throws Exception {
        Analytics.incrementMetric(Analytics.METRIC_LOCKSCREEN_LOADS);
        // The first increment stamps the start of the day when none is stored, so the timestamp is
        // positive afterwards.
        long first = PrefsStore.getLong("LAST_DAILY_METRIC_TIMESTAMP", 0);
        assertTrue(first > 0);
        Analytics.incrementMetric(Analytics.METRIC_UNLOCKS);
        // Puts the stamp 60000 ms short of a full day ago, so this increment must not flush the
        // counters.
        PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", first - DAY + 60000);
        Analytics.incrementMetric(Analytics.METRIC_UNLOCKS);
        // Gives any asynchronous send 200 ms to show up before checking that no event was logged.
        Thread.sleep(200);
        assertEquals(0, hits("event").size());

        // Exactly one day ago now reaches the boundary, so the next increment sends the fullday
        // event and zeroes the counters.
        PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", first - DAY);
        Analytics.incrementMetric(Analytics.METRIC_SCREEN_ON);
        // Waits until the ninth counter is zeroed, which shows that the send and reset have run.
        TestSupport.waitFor(() -> PrefsStore.getLong("DAILY_METRIC9", -1) == 0);
        // The two unlock increments give 2.0, while the one lockscreen load and the one screen-on
        // give 1.0 each. The cm6 value is read from ShortcutHelper.countShortcuts when the event
        // is sent, so the expected string reads it the same way.
        assertEquals("GALogger hit {&cm1=1.0, &cm2=0.0, &cm3=2.0, &cm4=0.0, &cm5=0.0, &cm6="
                + (float) com.calbevan.locker.shortcuts.ShortcutHelper.countShortcuts()
                + ", &cm7=1.0, &cm8=0.0, &cm9=1.0, &ea=elapsed, &ec=fullday, &t=event}", hits("event").get(0));
        // Both counters that held values are back at zero after the send.
        assertEquals(0, PrefsStore.getLong("DAILY_METRIC3", -1));
        assertEquals(0, PrefsStore.getLong("DAILY_METRIC9", -1));
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void screenViewCarriesDimensionsWithWatchedKeyguardType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A non-interactive screen and a secure keyguard are set before the watcher starts, so the
        // type it records is secure.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        KeyguardUtils.startKeyguardWatcher();
        // The watcher records the type asynchronously; the test waits for it before the screen
        // view reads it.
        TestSupport.waitFor(() -> KeyguardUtils.getKeyguardType() != null);

        Analytics.sendScreenView("Lockscreen");
        assertEquals("GALogger hit {&cd=Lockscreen, &cd1=true, &cd2=true, &cd3=35, &cd4=secure, &cd6=false,"
                + " &cd7=false, &t=screenview}", hits("screenview").get(0));
        // The xhdpi qualifier in this test's config decides the density bucket.
        assertEquals("xhdpi", DeviceInfo.getDensityBucket());
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void deviceIdAndCountryFallBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The id is the stored PERSISTENT_UUID, normalized and upper-cased. A second call returns
        // the same value, and the result is always 32 upper-case hex digits.
        String id = DeviceInfo.getDeviceId();
        assertEquals(Utils.normalizeId(PrefsStore.getString("PERSISTENT_UUID", "")).toUpperCase(), id);
        assertEquals(id, DeviceInfo.getDeviceId());
        assertTrue(id.matches("[0-9A-F]{32}"));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The assertions show the order used. A geocoded country code wins; otherwise a two-letter
        // SIM country is used, lower-cased; otherwise the result is us. The three-letter gbr is
        // not used.
        shadowOf(phone).setSimCountryIso("gbr");
        assertEquals("us", new LocationHelper().getCountryCode());
        shadowOf(phone).setSimCountryIso("DE");
        assertEquals("de", new LocationHelper().getCountryCode());

        // A null answer and an address without a country both leave the SIM country in force.
        AnsweringGeocoder.answer = null;
        assertEquals("no geocoder service", "de", new LocationHelper().getCountryCode());
        Address somewhere = new Address(Locale.US);
        AnsweringGeocoder.answer = Collections.singletonList(somewhere);
        assertEquals("an address without a country", "de", new LocationHelper().getCountryCode());
        somewhere.setCountryCode("GB");
        assertEquals("gb", new LocationHelper().getCountryCode());
    }
}
