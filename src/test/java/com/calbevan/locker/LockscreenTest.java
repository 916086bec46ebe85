/*
 * Builds the Lockscreen activity and checks what it shows: the date, wallpaper, dimmer and
 * immersive navigation. It then taps glow pad targets through real touch events to see which ones
 * unlock, open settings, open the camera or launch an app. tapTarget and NOTES are public because
 * ShortcutSlotsTest uses them. The @After hook resets Lockscreen's static flags so each test sees
 * a fresh first start.
 */
package com.calbevan.locker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.app.SettingsActivity;
import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lockscreen as the screen-off receiver opens it: what it shows and what each glow pad target
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    /**
     * Flattened package/class form; ComponentName.unflattenFromString turns it back into a
     * component, and ShortcutSlotsTest uses the same value.
     */
    public static final String NOTES = "com.example.notes/com.example.notes.Main";

    /** Taps target i of the glow pad's eight, as a finger does. */
    public static void tapTarget(View glowPad, int i) {
        // Targets are 45 degrees apart, counterclockwise from the right: i=0 is to the right of
        // the centre, and i=2 is straight up at (w/2, h/2 - r).
        double angle = 2 * Math.PI * i / 8;
        // The radius is 40% of the shorter side, so the touch falls within the view on both axes.
        float r = 0.4f * Math.min(glowPad.getWidth(), glowPad.getHeight());
        float x = glowPad.getWidth() / 2f + r * (float) Math.cos(angle);
        // y is subtracted because screen y grows downward, while sin is positive for the upper
        // targets.
        float y = glowPad.getHeight() / 2f - r * (float) Math.sin(angle);
        long t = SystemClock.uptimeMillis();
        glowPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, make a tap with no drag.
        glowPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @After
    public void resetStatics() {
        // These statics outlive each activity, so leaving them set would change how the next
        // test's Lockscreen starts.
        Lockscreen.created = Lockscreen.started = false;
        Lockscreen.lastUserActivityTime = 0;
    }

    @Test
    public void showsDateDefaultWallpaperDimmerAndDefaultShortcuts() throws Exception {
        final Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        final ImageView wallpaper = lockscreen.findViewById(R.id.lockscreenWallpaper);
        // The wallpaper is set asynchronously, so the drawable is checked only once it exists.
        TestSupport.waitFor(() -> wallpaper.getDrawable() != null);

        // The date text is the weekday, full month name and day, in upper case, in the default
        // locale.
        String today = new SimpleDateFormat("EEE, MMMM d").format(new Date()).toUpperCase();
        assertEquals(today, ((TextView) lockscreen.findViewById(R.id.date)).getText().toString());
        // no system wallpaper under the host: the app's own
        assertEquals(R.drawable.default_wallpaper, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        // the list holds a tutorial card, so the wallpaper is dimmed
        assertEquals(View.VISIBLE, lockscreen.findViewById(R.id.lockscreenWallpaper_dimmer).getVisibility());
        // default navbar mode: immersive
        int ui = lockscreen.getWindow().getDecorView().getSystemUiVisibility();
        // The mask isolates the two flags, so other system UI bits do not affect the result.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                ui & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        // defaults without a camera: unlock on target 0, plus on target 2, the rest empty
        View glowPad = lockscreen.findViewById(R.id.unlock_widget);
        // Target 1 is empty, so tapping it must leave the lockscreen open.
        tapTarget(glowPad, 1);
        assertFalse(lockscreen.isFinishing());
        // The plus target opens SettingsActivity and finishes the lockscreen.
        tapTarget(glowPad, 2);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lockscreen.isFinishing());
    }

    @Test
    public void eachTargetKindUnlocksOrLaunchesAndIsCounted() {
        Application app = RuntimeEnvironment.getApplication();
        // The notes activity must exist for its saved entry to load; an unknown component loads as
        // an empty slot.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(NOTES));
        // slots 0..4 fill targets 4..0
        PrefsStore.putString("shortcuts", "[null,\"" + NOTES + "\",\"CAMERA\",null,\"UNLOCK\"]");

        Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        // Target 0 holds slot 4's UNLOCK, which only finishes the activity: nothing is started,
        // and DAILY_METRIC3 becomes 1.
        tapTarget(lockscreen.findViewById(R.id.unlock_widget), 0);
        assertTrue(lockscreen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, PrefsStore.getLong("DAILY_METRIC3", 0));

        // A new Lockscreen is built for each tap, because the previous one is already finishing.
        lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        tapTarget(lockscreen.findViewById(R.id.unlock_widget), 2);
        Intent camera = shadowOf(app).getNextStartedActivity();
        // The camera target uses the secure still-image action.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, camera.getAction());
        assertTrue(lockscreen.isFinishing());

        lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        tapTarget(lockscreen.findViewById(R.id.unlock_widget), 3);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(NOTES, launch.getComponent().flattenToString());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // After the camera and the notes launch, DAILY_METRIC5 has reached 2, while DAILY_METRIC3
        // stays 1, so launches and plain unlocks are counted apart.
        assertEquals(2, PrefsStore.getLong("DAILY_METRIC5", 0));
        assertEquals(1, PrefsStore.getLong("DAILY_METRIC3", 0));
    }
}
