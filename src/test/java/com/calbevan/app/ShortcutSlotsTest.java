/*
 * Checks the settings screen's five shortcut slots from start to finish. openSlots registers a
 * launchable notes activity and a camera feature with the shadow package manager before it opens
 * settings. choose taps a slot and waits for the chooser dialog that follows. The tests then read
 * back the JSON array that PrefsStore holds under "shortcuts", and the last test calls
 * ShortcutHelper's load and save directly. The @After hook clears Lockscreen's static flags,
 * because one test builds a Lockscreen and those statics would otherwise leak into later tests.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.locker.Lockscreen;
import com.calbevan.locker.LockscreenTest;
import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.calbevan.widget.R;
import com.calbevan.widget.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five shortcut slots in settings, the chooser behind them, and the saved JSON the lockscreen
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSlotsTest {

    /**
     * Robolectric's application for this test; its shadow records the activities started, which
     * the lockscreen check reads back.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // Lockscreen keeps these flags in statics that outlive the activity, so each test must
        // start them false and zero.
        Lockscreen.created = Lockscreen.started = false;
        Lockscreen.lastUserActivityTime = 0;
    }

    private GlowPadPreference openSlots() {
        // The notes activity gets a MAIN/LAUNCHER filter so the chooser lists it as an app;
        // without it the search loop never matches and notes stays -1.
        ComponentName notes = ComponentName.unflattenFromString(LockscreenTest.NOTES);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // With the camera feature on, the default slot 0 is Camera, unlike the last test, which
        // leaves the feature off and gets an empty slot 0.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return (GlowPadPreference) SettingsTest.open(SettingsActivity.class).findPreference("PREFKEY_SHORTCUTS_EDITOR");
    }

    /** Taps a slot and waits for the chooser, which the first tap loads behind a progress dialog. */
    private AlertDialog choose(GlowPadPreference slots, int slot) throws Exception {
        // The previous dialog is kept so the wait can tell a new chooser from the one a prior call
        // left as the latest dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        slots.targetViews[slot].performClick();
        // A null availableShortcuts means the list is not loaded yet, so only the first tap shows
        // a ProgressDialog; later taps open the chooser directly.
        if (slots.availableShortcuts == null) {
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        // Waits for a dialog that is both new and not the progress dialog, that is, for the
        // chooser the background load opens.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingAnAppSavesItAndLockscreenLaunchesIt() throws Exception {
        GlowPadPreference slots = openSlots();
        // Defaults with a camera: slot 0 Camera, slot 2 the Add placeholder, slot 4 Unlock; slots
        // 1 and 3 are empty.
        assertEquals("Camera", slots.targetViews[0].getContentDescription());
        assertEquals("Add", slots.targetViews[2].getContentDescription());
        assertEquals("Unlock", slots.targetViews[4].getContentDescription());

        AlertDialog chooser = choose(slots, 1);
        ListAdapter items = chooser.getListView().getAdapter();
        int notes = -1;
        for (int i = 0; i < items.getCount(); i++) {
            ShortcutInfo item = (ShortcutInfo) items.getItem(i);
            // The chooser always starts with the three system entries in this order, so item 0
            // means unlock and item 2 means remove in the test below; apps follow.
            if (i < 3) assertEquals(new String[] {"UNLOCK", "CAMERA", "REMOVE"}[i], item.systemShortcut);
            else if (LockscreenTest.NOTES.equals(item.componentName.flattenToString())) notes = i;
        }
        shadowOf(chooser).clickOnItem(notes);
        // The choice is saved off the main thread, so the test waits for the preference to appear
        // before it compares it.
        TestSupport.waitFor(() -> PrefsStore.getString("shortcuts", null) != null);
        // Slot 2 shows Add but is saved as null, and slot 1 now holds the flattened notes
        // component.
        assertEquals("[\"CAMERA\",\"" + LockscreenTest.NOTES + "\",null,null,\"UNLOCK\"]", PrefsStore.getString("shortcuts", null));
        assertEquals(((ShortcutInfo) items.getItem(notes)).label, slots.targetViews[1].getContentDescription());

        // slot 1 is the lockscreen's target 3
        Lockscreen lockscreen = Robolectric.buildActivity(Lockscreen.class).setup().get();
        // Starting the notes activity proves the lockscreen reads the JSON that the editor just
        // wrote.
        LockscreenTest.tapTarget(lockscreen.findViewById(R.id.unlock_widget), 3);
        assertEquals(LockscreenTest.NOTES, shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void anUnlockSlotMustRemain() throws Exception {
        GlowPadPreference slots = openSlots();
        shadowOf(choose(slots, 4)).clickOnItem(2); // remove the only unlock
        // Running the main looper delivers the toast that rejects the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unlock_shortcut_required), ShadowToast.getTextOfLatestToast());
        // The rejected removal writes nothing, so the preference is still absent.
        assertNull(PrefsStore.getString("shortcuts", null));
        assertEquals("Unlock", slots.targetViews[4].getContentDescription());

        // With an unlock in slot 0 as well, the rule that one unlock must remain no longer blocks
        // removing slot 4.
        shadowOf(choose(slots, 0)).clickOnItem(0); // a second unlock in slot 0
        shadowOf(choose(slots, 4)).clickOnItem(2); // now slot 4 may go
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(slots.targetViews[4].getContentDescription());
        // Expected result: slot 0 is now UNLOCK instead of CAMERA, slot 2's Add is saved as null,
        // and slot 4 is cleared.
        TestSupport.waitFor(() -> "[\"UNLOCK\",null,null,null,null]".equals(PrefsStore.getString("shortcuts", null)));
    }

    @Test
    public void savedShortcutsLoadOnlyAsFiveValidEntries() {
        // nothing saved, a wrong length or broken JSON: the defaults (no camera on this device)
        for (String saved : new String[] {null, "[\"UNLOCK\"]", "{broken"}) {
            // Each bad value must fall back to the five defaults; no camera feature is set here,
            // so slot 0 is null.
            PrefsStore.putString("shortcuts", saved);
            ArrayList<ShortcutInfo> loaded = ShortcutHelper.loadShortcuts();
            assertEquals(5, loaded.size());
            assertNull(loaded.get(0));
            assertEquals("PLUS", loaded.get(2).systemShortcut);
            assertEquals("UNLOCK", loaded.get(4).systemShortcut);
        }
        // an app that is gone leaves its slot empty; PLUS is shown but never saved
        PrefsStore.putString("shortcuts", "[\"com.gone/.Main\",\"PLUS\",\"CAMERA\",null,\"UNLOCK\"]");
        ArrayList<ShortcutInfo> loaded = ShortcutHelper.loadShortcuts();
        assertNull(loaded.get(0));
        assertEquals("PLUS", loaded.get(1).systemShortcut);
        assertEquals("CAMERA", loaded.get(2).systemShortcut);
        ShortcutHelper.saveShortcuts(loaded, false);
        // Going through save, the loaded PLUS in slot 1 becomes null, while CAMERA and UNLOCK
        // survive.
        assertEquals("[null,null,\"CAMERA\",null,\"UNLOCK\"]", PrefsStore.getString("shortcuts", null));
    }
}
