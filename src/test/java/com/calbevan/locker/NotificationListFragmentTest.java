/*
 * Tests NotificationListFragment inside a real Lockscreen activity on a 360x800 dp screen. Its
 * helpers set up the inputs first: grantAccess turns on notification access and routes the
 * fragment's local bind to a listener built here, post adds notifications to that listener's
 * active list, and tutorialsDone marks tutorial cards as seen. start then builds the activity and
 * idles the looper. swipe and tap send input through the ListView, and titles and rowTexts read
 * back the fragment's items and the drawn rows. The @After hook clears the statics that
 * Lockscreen, AppKey and the adapter keep between tests.
 */
package com.calbevan.locker;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.locker.notifications.NotificationDumpActivity;
import com.calbevan.locker.notifications.NotificationInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lockscreen's notification list as the Lockscreen activity hosts it: tutorial cards, the
 * listener service's notifications, taps and swipes through the list's touch handler, the dimmer,
 * the test mode dump and the ad item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NotificationListFragmentTest {
    /**
     * Robolectric's application; its shadow records started activities and routes service binds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in grantAccess, so it stays null in tests that never call it, and post only works
     * after that call.
     */
    private MyNotificationListenerService listener;
    /**
     * Kept so tests can reach the activity and drive its lifecycle later, as the ad test does with
     * pause, stop and restart.
     */
    private ActivityController<Lockscreen> lockscreen;

    @After
    public void resetStatics() {
        Lockscreen.created = false;
        Lockscreen.started = false;
        // The start time and the selected notification are statics that survive activities, so
        // each test must reset them.
        AppKey.lockscreenStartTime = 0;
        NotificationListAdapter.selectedNotification = null;
        ((Set<?>) ReflectionHelpers.getStaticField(com.facebook.ads.d.class, "testDevices")).clear();
    }

    /** Grants notification access and lets the fragment's local bind reach the listener service. */
    private void grantAccess() {
        // Listing the service in enabled_notification_listeners is what makes the fragment treat
        // access as granted and stop showing the access card.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationListenerService.class).flattenToString());
        listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        // The INTENT_EXTRA_LOCALSERVICE extra makes onBind return the local binder, and
        // registering it makes the fragment's bindService reach this same listener.
        Intent local = new Intent(app, MyNotificationListenerService.class).putExtra("INTENT_EXTRA_LOCALSERVICE", true);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyNotificationListenerService.class), listener.onBind(local));
    }

    private static void tutorialsDone(String... cards) {
        for (String card : cards) {
            // Any nonzero timestamp marks a card as dismissed.
            PrefsStore.putLong("NOTIFICATION_TUTORIAL_" + card, 1);
        }
        // Long.MAX_VALUE pushes the free content card's due time out of reach, so it never
        // appears.
        PrefsStore.putLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", Long.MAX_VALUE);
    }

    private NotificationListFragment start() {
        // setup runs create, start and resume; the idle lets the fragment's posted loading finish
        // before its items are read.
        lockscreen = Robolectric.buildActivity(Lockscreen.class).setup();
        idle();
        return (NotificationListFragment) lockscreen.get().getSupportFragmentManager()
                .findFragmentById(R.id.layout_notification_list_frame);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification.Builder notification(String title) {
        return new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_menu_view).setContentTitle(title);
    }

    private StatusBarNotification post(String pkg, int id, Notification n) {
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis());
        // The fragment reads the active list when it starts; later changes also need
        // onNotificationPosted or onNotificationRemoved to reach it.
        shadowOf(listener).addActiveNotification(sbn);
        return sbn;
    }

    private PendingIntent open(String path) {
        // The data path identifies which notification was opened, since the started activity
        // carries this URI.
        return PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail.test/" + path)),
                PendingIntent.FLAG_IMMUTABLE);
    }

    private static List<String> titles(NotificationListFragment f) {
        List<String> titles = new ArrayList<String>();
        for (NotificationInfo ni : f.items) {
            // String.valueOf turns a null title into "null" instead of failing.
            titles.add(String.valueOf(ni.title));
        }
        return titles;
    }

    private static List<String> rowTexts(ListView list, int row) {
        List<String> texts = new ArrayList<String>();
        TestSupport.collectTexts(list.getChildAt(row), texts);
        return texts;
    }

    /** Drags a row across most of the list, as the list's touch handler sees a swipe. */
    private static void swipe(ListView list, int row, boolean right) {
        View view = list.getChildAt(row);
        // The drag runs along the row's middle, from the list's centre to 1 px from one edge,
        // which is far enough to count as a swipe.
        float y = view.getTop() + view.getHeight() / 2f, from = list.getWidth() / 2f;
        float to = right ? list.getWidth() - 1 : 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // A midway MOVE event comes before the final one, so the touch handler sees a gradual drag
        // rather than a jump.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    private static void tap(ListView list, int row) {
        // The row index serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    @Test
    public void newUserGetsTutorialCardsThatFollowTheirSwipeRules() {
        NotificationListFragment f = start();
        ListView list = f.getListView();
        View dimmer = lockscreen.get().findViewById(R.id.lockscreenWallpaper_dimmer);
        // A new user sees all four tutorial cards, and with items in the list the wallpaper is
        // dimmed.
        assertEquals(Arrays.asList("Swipe left", "Swipe right", "Tap to expand", "Notification access needed"), titles(f));
        assertEquals(View.VISIBLE, dimmer.getVisibility());

        // Each card accepts only the swipe it teaches; a wrong-way swipe toasts a hint and leaves
        // all four cards.
        swipe(list, 0, true);
        assertEquals("Swipe left to dismiss this card", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
        swipe(list, 0, false);
        assertEquals("Swipe right", titles(f).get(0));
        // Dismissing the card stores a nonzero time under its tutorial key.
        assertTrue(PrefsStore.getLong("NOTIFICATION_TUTORIAL_LEFT", 0) > 0);

        swipe(list, 0, false);
        assertEquals("Swipe right to open this card", ShadowToast.getTextOfLatestToast());
        swipe(list, 0, true);
        assertEquals("Tap to expand", titles(f).get(0));

        // The first tap expands the card to its extra lines, and a second tap collapses it back.
        tap(list, 0);
        assertEquals(Arrays.asList("Tap to expand", "Expanded cards show every line.",
                "Swipe either way to dismiss this card."), rowTexts(list, 0));
        tap(list, 0);
        assertEquals(Arrays.asList("Tap to expand", "Tap a notification to see more."), rowTexts(list, 0));
        swipe(list, 0, false);
        assertTrue(PrefsStore.getLong("NOTIFICATION_TUTORIAL_TAP", 0) > 0);

        // The access card goes with a left swipe too; once the list is empty the dimmer is hidden.
        swipe(list, 0, false);
        assertEquals(0, list.getCount());
        assertTrue(PrefsStore.getLong("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS", 0) > 0);
        assertEquals(View.GONE, dimmer.getVisibility());
    }

    @Test
    public void laterTutorialCardsFollowTheirSchedule() {
        long now = System.currentTimeMillis();
        PrefsStore.putLong("NOTIFICATION_TUTORIAL_LEFT", now);
        PrefsStore.putLong("NOTIFICATION_TUTORIAL_RIGHT", now);
        // The access card was dismissed only an hour ago, so it is not due yet; at 592 it is 25
        // hours old and shows again.
        PrefsStore.putLong("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS", now - 3600000L);
        assertEquals(Arrays.asList("Tap to expand"), titles(start()));

        PrefsStore.putLong("NOTIFICATION_TUTORIAL_TAP", now);
        NotificationListFragment f = start();
        // Customize shortcuts shows once Tap is done, and its first showing schedules free content
        // at least a day ahead.
        assertEquals(Arrays.asList("Customize shortcuts"), titles(f));
        assertTrue("free content is due a day after first use",
                PrefsStore.getLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", 0) >= now + 86400000L);
        // A right swipe on Customize shortcuts opens SettingsActivity.
        swipe(f.getListView(), 0, true);
        assertEquals("com.calbevan.app.SettingsActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PrefsStore.putLong("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS", now - 25 * 3600000L);
        PrefsStore.putLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", now - 1);
        f = start();
        assertEquals(Arrays.asList("Notification access needed", "Free content"), titles(f));
        swipe(f.getListView(), 0, true);
        // Opening the access card starts the listener settings screen and finishes the lockscreen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(lockscreen.get().isFinishing());
        // The first card is gone, so row 0 is now Free content, and opening it starts
        // HomeActivity.
        swipe(f.getListView(), 0, true);
        assertEquals("com.calbevan.app.HomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the next start, free content does not come back, but the access card shows again,
        // because access is still not granted.
        assertEquals(Arrays.asList("Notification access needed"), titles(start()));
    }

    @Test
    public void listsFilteredNotificationsAndFollowsPostedAndRemoved() {
        grantAccess();
        tutorialsDone("LEFT", "RIGHT", "TAP", "CUSTOMIZE_SHORTCUTS");
        // With the "default" priority setting, the low-priority notification is filtered out.
        PrefsStore.putString(app.getString(R.string.PREFKEY_NOTIFICATION_PRIORITY), "default");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        StatusBarNotification mail = post("com.mail", 1, notification("Mail").setContentText("2 new")
                .setStyle(new Notification.InboxStyle().addLine("Ann: hi").addLine("Bob: lunch?")).build());
        post("com.sync", 2, notification("Syncing").setOngoing(true).build());
        post("com.android.phone", 3, notification("Call in progress").setOngoing(true).build());
        post("com.news", 4, notification("Quiet news").setPriority(Notification.PRIORITY_LOW).build());
        post("com.chat", 5, notification("Chat").setGroup("g").setGroupSummary(true).build());
        post("com.chat", 6, notification("Chat child").setGroup("g").build());
        post("com.photos", 7, notification("Photo").setStyle(new Notification.BigPictureStyle().bigPicture(picture)).build());

        NotificationListFragment f = start();
        // Kept: Mail, the phone's ongoing call and the group summary Chat. Dropped: the sync app's
        // ongoing notification, the low-priority news and the group child.
        assertEquals(Arrays.asList("Mail", "Call in progress", "Chat", "Photo"), titles(f));
        // A collapsed row shows the title, a relative time and the content text, while textLines
        // hold the inbox lines for expanding.
        assertEquals(Arrays.asList("Mail", "Just now", "2 new"), rowTexts(f.getListView(), 0));
        assertEquals(Arrays.asList("Ann: hi", "Bob: lunch?"), Arrays.asList(f.items.get(0).textLines));
        assertNotNull(f.items.get(3).picture);
        assertEquals(View.VISIBLE, lockscreen.get().findViewById(R.id.lockscreenWallpaper_dimmer).getVisibility());

        // The child of group g is still hidden, Breaking is added, and the repost of Mail id 1
        // replaces the old entry with new text and moves it to the end.
        listener.onNotificationPosted(post("com.chat", 8, notification("Chat child 2").setGroup("g").build()));
        listener.onNotificationPosted(post("com.news", 9, notification("Breaking").build()));
        listener.onNotificationPosted(post("com.mail", 1, notification("Mail").setContentText("3 new").build()));
        idle();
        assertEquals(Arrays.asList("Call in progress", "Chat", "Photo", "Breaking", "Mail"), titles(f));
        assertEquals("3 new", f.items.get(4).message.toString());

        // Removal uses the first Mail object; the list still drops the reposted Mail entry.
        listener.onNotificationRemoved(mail);
        idle();
        assertEquals(Arrays.asList("Call in progress", "Chat", "Photo", "Breaking"), titles(f));
        assertEquals(4, f.getListView().getCount());
    }

    @Test
    public void tapExpandsRowsWithMoreAndSwipesCancelOrOpen() {
        grantAccess();
        tutorialsDone("LEFT", "RIGHT", "TAP", "CUSTOMIZE_SHORTCUTS");
        post("com.mail", 1, notification("Mail").setContentText("2 new").setContentIntent(open("inbox")).setAutoCancel(true)
                .setStyle(new Notification.InboxStyle().addLine("Ann: hi").addLine("Bob: lunch?")).build());
        post("com.news", 2, notification("News").setContentText("Today").setContentIntent(open("news")).build());
        post("com.chat", 3, notification("Chat").setContentText("Hi").build());
        NotificationListFragment f = start();
        ListView list = f.getListView();

        // Chat has nothing beyond its text, so the tap leaves its row unchanged.
        tap(list, 2);
        assertEquals(Arrays.asList("Chat", "Just now", "Hi"), rowTexts(list, 2));
        tap(list, 0);
        // Mail has inbox lines, so tapping expands it to them in place of its content text.
        assertEquals(Arrays.asList("Mail", "Just now", "Ann: hi", "Bob: lunch?"), rowTexts(list, 0));
        tap(list, 0);
        assertEquals(Arrays.asList("Mail", "Just now", "2 new"), rowTexts(list, 0));

        // Each right swipe fires the row's content intent and takes the row out of the list, so
        // News moves up to row 0.
        swipe(list, 0, true);
        assertEquals("http://mail.test/inbox", shadowOf(app).getNextStartedActivity().getDataString());
        swipe(list, 0, true);
        assertEquals("http://mail.test/news", shadowOf(app).getNextStartedActivity().getDataString());
        // Chat has no content intent and is dismissed with a left swipe.
        swipe(list, 0, false);
        assertEquals(0, list.getCount());
        StatusBarNotification[] active = listener.getActiveNotifications();
        assertEquals("only the opened notification without AUTO_CANCEL stays", 1, active.length);
        assertEquals("com.news", active[0].getPackageName());
    }

    @Test
    public void longPressOnIconOpensDumpOnlyInTestMode() {
        grantAccess();
        tutorialsDone("LEFT", "RIGHT", "TAP", "CUSTOMIZE_SHORTCUTS");
        post("com.mail", 1, notification("Mail").build());
        View icon = start().getListView().getChildAt(0).findViewById(R.id.layout_notification_normal_icon);
        // Outside test mode, a long press on the icon starts nothing.
        icon.performLongClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        AppKey.setTestMode(true);
        icon = start().getListView().getChildAt(0).findViewById(R.id.layout_notification_normal_icon);
        icon.performLongClick();
        Intent dump = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDumpActivity.class.getName(), dump.getComponent().getClassName());
        // The dump activity shows the notification that the long press stored as selected,
        // including its package.
        Activity activity = Robolectric.buildActivity(NotificationDumpActivity.class, dump).setup().get();
        List<String> texts = new ArrayList<String>();
        TestSupport.collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.contains("com.mail"));

        // restored after the process died: nothing is selected, so there is nothing to show
        NotificationListAdapter.selectedNotification = null;
        // With no selection, the dump activity finishes at once.
        assertTrue(Robolectric.buildActivity(NotificationDumpActivity.class, dump).setup().get().isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adItemLoadsWhenDueOpensOnSwipeRightAndUnloads() throws Exception {
        // Test mode gives a test ad whose texts the assertions can predict.
        AppKey.setTestMode(true);
        tutorialsDone("LEFT", "RIGHT", "TAP", "CUSTOMIZE_SHORTCUTS");
        NotificationListFragment f = start();
        // On the first pass the list holds only the Customize shortcuts card, but the pass
        // schedules a later ad check.
        assertEquals("no ad on the first pass", 1, f.items.size());
        long firstCheck = AppKey.getNextAdTimestamp();
        assertTrue(firstCheck > 0);

        lockscreen.pause().stop();
        // Moving the due time into the past makes the next resume load the ad.
        AppKey.setNextAdTimestamp(firstCheck - 1000);
        lockscreen.restart().start().resume();
        idle();
        NotificationInfo ad = f.items.get(1);
        assertEquals(Arrays.asList("Test ad", "A test ad for placement " + app.getString(R.string.fan_placement_id_lockscreen),
                "Install"), rowTexts(f.getListView(), 1));
        // After an ad loads, the next one is due 4 hours (14,400,000 ms) after the last.
        assertEquals(AppKey.getLastAdTimestamp() + 4 * 3600000L, AppKey.getNextAdTimestamp());
        // The screenshot needs the NATIVE graphics mode set on this test to draw real pixels.
        Bitmap screen = TestSupport.screenshot(lockscreen.get().getWindow().getDecorView(), "lockscreen_ad");
        assertEquals("the ad row is drawn on the notification rows' white", 0xFFFFFFFF,
                TestSupport.cornerPixel(screen, f.getListView().getChildAt(1)));

        // A right swipe opens the ad's VIEW intent and logs a click event under the AppKey tag.
        swipe(f.getListView(), 1, true);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowLog.getLogsForTag("AppKey").get(ShadowLog.getLogsForTag("AppKey").size() - 1).msg
                .contains("&ea=click, &ec=ad-lockscreen"));
        assertEquals(1, f.items.size());
        // Opening removes the ad from the list and unloads its provider, so a second open returns
        // false.
        assertFalse("unloaded", ad.provider.onSwipeOpen(ad));

        f = start();
        lockscreen.pause().stop().restart().start().resume();
        idle();
        // The stop and restart cycle reaches resume again, but the next ad is still hours away, so
        // only the card remains.
        assertEquals("the next ad is not due yet", 1, f.items.size());
    }
}
