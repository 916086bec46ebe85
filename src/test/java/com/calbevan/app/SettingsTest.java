/*
 * Opens SettingsActivity and works its preferences as a user would, by tapping rows in the
 * preference list and answering the dialogs they open. It then checks the effects elsewhere: the
 * stored lockscreen setting and AppKeyService's screen receiver, started intents, dialogs,
 * device-dependent preferences, and the values that Lockscreen and its notification list read.
 * Static state in Build.VERSION and Lockscreen is reset after each test.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.locker.Lockscreen;
import com.calbevan.receiver.ScreenEventReceiver;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the home menu's Settings item opens it: each preference it wires.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // SDK_INT and the Lockscreen statics persist between tests in the same runtime, so each is
        // set back to a fixed value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        Lockscreen.created = Lockscreen.started = false;
        Lockscreen.lastUserActivityTime = 0;
    }

    /**
     * Idles the main looper so the preference fragment is attached before it is looked up; static
     * and package-private, so other tests in the package can call it.
     */
    static PreferenceFragment open(Class<? extends android.app.Activity> activity) {
        android.app.Activity a = Robolectric.buildActivity(activity).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.activity_settings_frame);
    }

    /** Taps the preference's row in the settings list. */
    static void click(PreferenceFragment fragment, String key) {
        // Finds the list position holding this exact Preference object and clicks it, following
        // the same path as a user tap. A key that is not in the list clicks nothing, and positions
        // include any category rows.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the dialogs and fragment transactions posted by the click run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while a ScreenEventReceiver is registered for both screen on and screen off, which
     * AppKeyService's start command sets up while the lockscreen is enabled.
     */
    private boolean screenReceiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ScreenEventReceiver
                && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void checkboxTurnsLockscreenOnAndOffThroughService() {
        PreferenceFragment settings = open(SettingsActivity.class);
        click(settings, "lockscreen_enabled");
        assertTrue(AppKey.isLockscreenEnabled());
        // The click only queues the service intent; the service is built by hand and its start
        // command is run with that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppKeyService.class.getName(), start.getComponent().getClassName());
        ServiceController<AppKeyService> service = Robolectric.buildService(AppKeyService.class, start).create().startCommand(0, 1);
        assertTrue(screenReceiverRegistered());

        click(settings, "lockscreen_enabled");
        assertFalse(AppKey.isLockscreenEnabled());
        // The second click's intent goes to the same running service with start id 2, so the
        // service unregisters the receiver it registered earlier.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(screenReceiverRegistered());
        service.destroy();
    }

    @Test
    public void linksAndDialogsOpen() {
        PreferenceFragment settings = open(SettingsActivity.class);
        click(settings, "notification_access_enabled");
        // Notification access opens the system's listener settings screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        click(settings, "translate");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .startsWith(app.getString(R.string.pref_translate_dialog_message)));

        click(settings, "about");
        // The about dialog's view is a TextView holding the version and a link; its first
        // ClickableSpan opens the licenses dialog fragment.
        TextView about = (TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(about.getText().toString().contains("1.0"));
        Spanned text = (Spanned) about.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(about);
        // Idling commits the DialogFragment transaction so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment licenses = (DialogFragment) settings.getActivity().getFragmentManager().findFragmentByTag("dialog_licenses");
        assertTrue(licenses.getDialog().isShowing());

        click(settings, "feedback");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback wraps a mailto SENDTO intent in a chooser, and the inner intent travels as the
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void vibratorAndDoubleLockPreferencesFollowTheDevice() {
        PreferenceFragment settings = open(SettingsActivity.class);
        // On the default device the vibrator preference is enabled and system_lock is absent.
        assertTrue(settings.findPreference("shortcut_vibrator").isEnabled());
        assertNull(settings.findPreference("system_lock"));

        // The screen is reopened with no vibrator, SDK at Lollipop and a swipe keyguard stored.
        // The vibrator preference then shows disabled and stored as false, and system_lock is
        // added.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        PrefsStore.putLong("KEYGUARD_TYPE", 1); // swipe
        settings = open(SettingsActivity.class);
        assertFalse(settings.findPreference("shortcut_vibrator").isEnabled());
        // The read defaults to true, so false proves that a false value was written.
        assertFalse(PrefsStore.getBoolean("shortcut_vibrator", true));
        click(settings, "system_lock");
        assertEquals(app.getString(R.string.pref_system_lock_dialog_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void navbarAndPriorityChoicesAreReadByLockscreenAndItsList() {
        PreferenceFragment settings = open(SettingsActivity.class);
        click(settings, "navbar_mode");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // low profile
        click(settings, "notification_priority");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // high
        shadowOf(Looper.getMainLooper()).idle();

        // The Lockscreen built after the choices reads them when created. Masking with both flags
        // leaves exactly LOW_PROFILE, so hide navigation is off.
        Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        int ui = lockscreen.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, ui & (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        Object list = lockscreen.getSupportFragmentManager().findFragmentById(R.id.layout_notification_list_frame);
        // The list fragment keeps the priority in a private field, read here by reflection; dialog
        // item 1 comes through as 1.
        assertEquals(1, (int) ReflectionHelpers.getField(list, "notificationPriority"));
    }
}
