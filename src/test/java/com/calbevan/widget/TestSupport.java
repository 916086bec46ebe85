package com.calbevan.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import localplatform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while background work (Volley, service threads, the platform stand-in)
 * finishes, and starts the platform stand-in with the setting that points the app at it.
 */
public class TestSupport {

    public static PlatformServer startPlatform() throws Exception {
        PlatformServer platform = PlatformServer.start();
        System.setProperty("calbevan.platform.url", platform.baseUrl());
        return platform;
    }

    public static void stopPlatform(PlatformServer platform) {
        System.clearProperty("calbevan.platform.url");
        platform.stop();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because idleFor only advances the looper's own clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // idleFor moves the looper clock 20 ms and runs what is due; the real sleep then gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last 100 ms of looper time runs callbacks posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the visible text views under view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        // A view that is not visible drops its whole subtree, so nothing under a hidden parent is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped; the order is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays out and draws the screen, writing it to target/screenshots/NAME.png. */
    public static Bitmap screenshot(View screen, String name) throws Exception {
        // Measures at the view's current size, so the view needs a non-zero width and height for
        // createBitmap to succeed.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the output folder.
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The screenshot's pixel just inside the view's top left corner: what the view is drawn on. */
    public static int cornerPixel(Bitmap screenshot, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates index the bitmap directly, so the screenshot must cover the view's
        // window from its origin; the 2 px inset keeps off the edge pixels.
        return screenshot.getPixel(location[0] + 2, location[1] + 2);
    }
}
