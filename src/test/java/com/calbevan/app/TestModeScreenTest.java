/*
 * Opens the test mode settings screen and clicks each preference in turn. After each click it
 * checks the side effect in PrefsStore, AppKey, the started mail intent or PlatformConfig. The
 * @After hook switches the test platform off again, because the last click changes
 * PlatformConfig's URLs in static state that later tests would see.
 */
package com.calbevan.app;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.PlatformConfig;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test mode screen, opened from the home menu once test mode is on.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModeScreenTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetPlatform() {
        PlatformConfig.setUseTestPlatform(false);
    }

    @Test
    public void eachTestModePreferenceDoesItsJob() throws Exception {
        // The lockscreen is enabled and the next ad timestamp set to a nonzero value so the dump
        // line and the override's reset to 0 both have something to show.
        AppKey.setLockscreenEnabled(true);
        AppKey.setNextAdTimestamp(5000000L);
        PreferenceFragment screen = SettingsTest.open(TestModeSettingsActivity.class);

        SettingsTest.click(screen, "test_reset_analytics_upload_timestamp");
        // The reset writes 1, not 0.
        assertEquals(1L, PrefsStore.getLong("LAST_DAILY_METRIC_TIMESTAMP", 0));

        SettingsTest.click(screen, "test_dump");
        // The dump starts its activity asynchronously; that activity's intent wraps the mail
        // intent in EXTRA_INTENT, which is why the test unwraps it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String field : new String[] {"isNotificationAccessGranted=false", "isLockscreenEnabled=true", "device_id=",
                "version=1.0", "flavor=", "android_version=35", "density=", "referrer=", "next lockscreen ad=", "prefs={"}) {
            // The "\n" prefix makes each field start its own line in the body, so a field buried
            // inside another value does not count.
            assertTrue(field, body.contains("\n" + field));
        }

        SettingsTest.click(screen, "ad_frequency_override");
        assertEquals(0L, AppKey.getNextAdTimestamp());
        assertTrue(PrefsStore.getBoolean("ad_frequency_override", false));

        // The URLs are read before the toggle so the test can show that both change.
        String api = PlatformConfig.getApiUrl(), platform = PlatformConfig.getPlatformUrl();
        SettingsTest.click(screen, "use_test_platform");
        assertNotEquals(api, PlatformConfig.getApiUrl());
        assertNotEquals(platform, PlatformConfig.getPlatformUrl());
        // The production and test URLs must all use https.
        for (String url : new String[] {api, platform, PlatformConfig.getApiUrl(), PlatformConfig.getPlatformUrl()}) {
            assertTrue(url, url.startsWith("https://"));
        }
    }
}
