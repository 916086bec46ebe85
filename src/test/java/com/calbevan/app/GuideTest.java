/*
 * Exercises GuideActivity in two ways. One test swipes the pager through four slides, collects
 * their texts and presses the launch button on the last slide. The other taps the unlock picture
 * to reach test mode through the click listener's time window. The main looper is idled after the
 * build and after each gesture, so fragment views and page changes exist before they are read.
 * Logging is switched off after each test because test mode turns it on.
 */
package com.calbevan.app;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.calbevan.analytics.Logger;
import com.calbevan.locker.Lockscreen;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide: its slides, its launch button and the hidden test mode taps (HomeScreenTest opens it
 * on the first start and from Help).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetLogging() {
        ReflectionHelpers.setStaticField(Logger.class, "loggingEnabled", false);
    }

    /**
     * Pops the next activity started on the application and returns its class name, or null when
     * nothing was started.
     */
    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Builds one short leftward drag from 90% to 10% of the width at mid-height: down, move and up
     * within 30 ms. Idling the looper afterwards lets the page change settle.
     */
    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidesInOrderThenLaunchTurnsLockscreenOn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        List<String> texts = new ArrayList<String>();
        // Reads the current page before each swipe. Four slide texts plus the last slide's Start
        // button make five entries.
        for (int page = 0; page < 4; page++) {
            TestSupport.collectTexts(guide.fragments.get(pager.getCurrentItem()).getView(), texts);
            swipeLeft(pager);
        }
        assertEquals(Arrays.asList(app.getString(R.string.guide_slide_notifications), app.getString(R.string.guide_slide_shortcuts),
                app.getString(R.string.guide_slide_unlock), app.getString(R.string.guide_slide_branding), "Start"), texts);

        guide.fragments.get(3).getView().findViewById(R.id.layout_guide_launch_button).performClick();
        assertTrue(AppKey.isLockscreenEnabled());
        assertEquals(AppKeyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Lockscreen.class.getName(), nextActivity());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tenTapsWithinTenSecondsTurnTestModeOn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View unlockPicture = guide.fragments.get(2).getView().findViewById(R.id.layout_guide_image);
        // The listener object holds the tap-count state; its lastClickTime is read and rewritten
        // by reflection to fake elapsed time.
        Object counter = ((GuideSlideFragment) guide.fragments.get(2)).unlockClickListener;

        // Nine taps stay one short of the ten needed.
        for (int i = 0; i < 9; i++) unlockPicture.performClick();
        assertFalse(AppKey.isTestMode());
        // the tenth tap comes after the window of the first: the count starts again
        long first = ReflectionHelpers.getField(counter, "lastClickTime");
        // With the window start moved 10001 ms back, the tenth tap lands just past ten seconds
        // from it. It counts as the first tap of a new window, so nine more are needed.
        ReflectionHelpers.setField(counter, "lastClickTime", first - 10001);
        unlockPicture.performClick();
        assertFalse(AppKey.isTestMode());
        for (int i = 0; i < 9; i++) unlockPicture.performClick();
        assertTrue(AppKey.isTestMode());
        assertTrue(Logger.isLoggingEnabled());
        assertEquals("test mode enabled", ShadowToast.getTextOfLatestToast());
    }
}
