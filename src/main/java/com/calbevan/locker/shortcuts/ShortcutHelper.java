/*
 * Loads, saves and builds the drawables for the five lock-screen shortcut slots. Preferences hold
 * the slots as a JSON array of exactly five strings. In that array null is an empty slot, CAMERA,
 * PLUS and UNLOCK are built-in entries, and any other string is a flattened component name.
 * loadShortcuts rebuilds ShortcutInfo objects from that array and falls back to a fixed default
 * layout, while persistShortcuts does the reverse mapping, optionally on a background thread
 * through saveShortcuts. getShortcutTargets and countShortcuts reload from preferences on every
 * call, so they reflect the last saved state and not a list held in memory.
 */
package com.calbevan.locker.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.libs.GlowPadBackport.TargetDrawable;

import java.util.ArrayList;
import java.util.Date;

public class ShortcutHelper {
    /**
     * Fixed slot count; the stored array, the load loop and the save loop all expect exactly this
     * many entries.
     */
    private static final int NUM_SHORTCUTMAX = 5;

    private static ShortcutInfo createUnlockShortcut() {
        Drawable icon = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_lockscreen_unlock);
        ShortcutInfo entry = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_unlock), icon);
        // loadShortcuts and persistShortcuts match on this marker string; the component name stays
        // null for built-in entries.
        entry.systemShortcut = "UNLOCK";
        return entry;
    }

    private static ShortcutInfo createCameraShortcut() {
        // launches the camera app
        Drawable icon = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_lockscreen_camera);
        ShortcutInfo entry = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_camera), icon);
        entry.systemShortcut = "CAMERA";
        return entry;
    }

    private static ShortcutInfo createPlusShortcut() {
        // launches the shortcut chooser activity
        Drawable icon = AppKey.getAppContext().getResources().getDrawable(R.drawable.ic_lockscreen_plus);
        ShortcutInfo entry = new ShortcutInfo(null, AppKey.getAppContext().getString(R.string.lockscreen_shortcut_add), icon);
        entry.systemShortcut = "PLUS";
        return entry;
    }

    /**
     * Resolves the component through the package manager to get its icon and label. It returns
     * null for a null name or for any failure, such as resolveActivity returning null, and that
     * null leaves the slot empty.
     */
    private static ShortcutInfo createActivityShortcut(ComponentName componentName) {
        ShortcutInfo entry = null;
        if (componentName != null) {
            try {
                PackageManager pm = AppKey.getAppContext().getPackageManager();
                Intent intent = new Intent();
                intent.setComponent(componentName);
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                Drawable icon = resolveInfo.activityInfo.loadIcon(pm);
                Logger.verbose("ShortcutHelper.shortcutFactory icon.getIntrinsicHeight()=" + icon.getIntrinsicHeight());
                String label = resolveInfo.loadLabel(pm).toString();
                entry = new ShortcutInfo(componentName, label, icon);
            } catch (Exception e) {
            }
        }
        return entry;
    }

    public static ArrayList<ShortcutInfo> loadShortcuts() {
        // Stays null unless a well-formed five-entry array is read; a null here triggers the
        // default layout below.
        ArrayList<ShortcutInfo> items = null;
        try {
            String jsonShortcuts = PrefsStore.getString(AppKey.getAppContext().getString(R.string.PREFKEY_SHORTCUTS), null);
            if (jsonShortcuts != null) {
                Gson gson = new Gson();
                String[] s = gson.fromJson(jsonShortcuts, String[].class);
                // An array of any other length is ignored completely, and the defaults are used
                // instead.
                if (s != null && s.length == NUM_SHORTCUTMAX) {
                    items = new ArrayList<ShortcutInfo>(NUM_SHORTCUTMAX);
                    for (int i = 0; i < NUM_SHORTCUTMAX; i++) {
                        if (s[i] == null) {
                            items.add(null);
                        } else if (s[i].equals("CAMERA")) {
                            items.add(createCameraShortcut());
                        } else if (s[i].equals("PLUS")) {
                            items.add(createPlusShortcut());
                        } else if (s[i].equals("UNLOCK")) {
                            items.add(createUnlockShortcut());
                        } else {
                            // non system shortcut
                            items.add(createActivityShortcut(ComponentName.unflattenFromString(s[i])));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error discards the partly built list, so the defaults are
            // returned.
            Logger.error("ShortcutHelper.getPreferences Exception while loading", e);
            items = null;
        }
        // With a camera the default is [CAMERA, null, PLUS, null, UNLOCK]; without one slot 0 is
        // null. The default is returned but not written back to preferences.
        if (items == null) {
            // no shortcuts preferences saved. Return default
            items = new ArrayList<ShortcutInfo>(NUM_SHORTCUTMAX);
            // first shortcut is always camera if the device has a camera
            if (AppKey.getAppContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {
                items.add(createCameraShortcut());
            } else {
                items.add(null);
            }
            items.add(null); // index: 1
            // PLUS takes the middle slot, index 2.
            items.add(createPlusShortcut());
            items.add(null);
            // UNLOCK takes the last slot, index 4.
            items.add(createUnlockShortcut());
        }
        return items;
    }

    /**
     * When bg is true the write runs on a new thread, and the method returns before the write
     * finishes. That thread reads the same list object later, so changes made to it in the
     * meantime may or may not be saved.
     */
    public static void saveShortcuts(ArrayList<ShortcutInfo> shortcuts, boolean bg) {
        if (!bg) {
            persistShortcuts(shortcuts);
        } else {
            new Thread(new SaveShortcutsTask(shortcuts)).start();
        }
    }

    /**
     * Does nothing for a null list. Otherwise get(i) is called for indexes 0 to 4, so a list
     * shorter than five throws.
     */
    public static void persistShortcuts(ArrayList<ShortcutInfo> shortcuts) {
        if (shortcuts != null) {
            String str[] = new String[NUM_SHORTCUTMAX];
            for (int i = 0; i < NUM_SHORTCUTMAX; i++) {
                if (shortcuts.get(i) == null) {
                    str[i] = null;
                } else if (shortcuts.get(i).systemShortcut != null) {
                    if (shortcuts.get(i).systemShortcut.equals("UNLOCK") ||
                            shortcuts.get(i).systemShortcut.equals("CAMERA")) {
                        // Only save UNLOCK and CAMERA to pref file.
                        // All other system shortcuts should never persist.
                        str[i] = shortcuts.get(i).systemShortcut;
                    } else {
                        // Such a slot comes back empty after a reload; for example, a saved PLUS
                        // reloads as null, unlike the default layout's PLUS.
                        str[i] = null;
                    }
                } else if (shortcuts.get(i).componentName != null) {
                    // Stored in the package/class form that loadShortcuts turns back into a
                    // component with unflattenFromString.
                    str[i] = shortcuts.get(i).componentName.flattenToString();
                } else {
                    // shouldn't reach here because either componentName or systemShortcut will be filled
                    str[i] = null;
                }
            }
            // Empty slots are written as JSON nulls, for example
            // ["CAMERA",null,null,null,"UNLOCK"], and loadShortcuts reads them back position by
            // position.
            String jsonShortcuts = new GsonBuilder().serializeNulls().create().toJson(str);
            Logger.debug("ShortcutHelper.putPreferences Saving shortcuts: jsonShortcuts=" + jsonShortcuts);
            PrefsStore.putString(AppKey.getAppContext().getString(R.string.PREFKEY_SHORTCUTS), jsonShortcuts);
            // Also records the save time in milliseconds under a separate key on each persist.
            PrefsStore.putLong("NOTIFICATION_TUTORIAL_CUSTOMIZE_SHORTCUTS",
                    (new Date()).getTime());
        }
    }

    /**
     * Builds eight glow-pad targets. Index i shows slot 4 - i, so index 0 holds slot 4 and index 4
     * holds slot 0, and indexes 5 to 7 are always empty.
     */
    public static ArrayList<TargetDrawable> getShortcutTargets() {
        ArrayList<ShortcutInfo> entries = loadShortcuts();
        ArrayList<TargetDrawable> shortcutTargets = new ArrayList<TargetDrawable>(NUM_SHORTCUTMAX + 3);
        Resources res = AppKey.getAppContext().getResources();
        // One empty target instance is shared by every empty position in the returned list.
        TargetDrawable emptyTarget = new TargetDrawable(res, 0);
        // the shortcuts fill the targets in reverse order; the remaining targets stay empty
        for (int i = 0; i <= (NUM_SHORTCUTMAX + 2); i++) {
            TargetDrawable target;
            if (i >= NUM_SHORTCUTMAX) {
                target = emptyTarget;
            } else {
                ShortcutInfo entry = entries.get(NUM_SHORTCUTMAX - 1 - i);
                // if the shortcut is not available, use an empty target to fill in the
                // location
                if (entry == null) {
                    target = emptyTarget;
                } else {
                    // Add background to the shortcut's drawable
                    if (entry.icon instanceof StateListDrawable) {
                        // A StateListDrawable already has images for each state, so it is used
                        // without the added background.
                        target = new TargetDrawable(entry.icon);
                    } else {
                        // Any other icon is wrapped so that it shows over the activated background
                        // when focused.
                        target = new TargetDrawable(createShortcutDrawable(entry.icon));
                    }
                    // Attach the original shortcut information object to the target
                    target.setTag(entry);
                }
            }
            shortcutTargets.add(target);
        }
        return shortcutTargets;
    }

    /**
     * Builds a state list from the icon. Inactive shows the icon over a transparent rectangle
     * sized like the background, which keeps both states the same size. Focused shows the icon
     * over the activated background, and active maps to no drawable. The passed drawable is placed
     * in both layer stacks.
     */
    private static StateListDrawable createShortcutDrawable(Drawable sourceDrawable) {
        Resources res = AppKey.getAppContext().getResources();
        Drawable shortcutBg = res.getDrawable(R.drawable.ic_lockscreen_background_activated);
        // center the icon, if it is a bitmap
        if (sourceDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) sourceDrawable;
            // Changes the caller's drawable; with centre gravity the bitmap is drawn at its own
            // size in the middle of the layer and is not stretched.
            bitmapDrawable.setGravity(Gravity.CENTER);
        }

        // Inactive
        ShapeDrawable transparentShape = new ShapeDrawable(new RectShape());
        transparentShape.setIntrinsicHeight(shortcutBg.getIntrinsicHeight());
        transparentShape.setIntrinsicWidth(shortcutBg.getIntrinsicWidth());
        transparentShape.getPaint().setColor(res.getColor(R.color.transparent));
        Drawable[] inactiveLayer = {transparentShape, sourceDrawable};

        // Active
        Drawable[] activeLayer = {shortcutBg, sourceDrawable};
        LayerDrawable activeLayerDrawable = new LayerDrawable(activeLayer);

        StateListDrawable d = new StateListDrawable();
        d.addState(TargetDrawable.STATE_INACTIVE, new LayerDrawable(inactiveLayer));
        d.addState(TargetDrawable.STATE_ACTIVE, null);
        d.addState(TargetDrawable.STATE_FOCUSED, activeLayerDrawable);

        return d;
    }

    /**
     * Builds a launcher-style main intent for the entry's component. Built-in entries have a null
     * component name, so for them the intent names no target.
     */
    public static Intent createLaunchIntent(ShortcutInfo entry) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(entry.componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Reloads from preferences and counts the filled slots other than PLUS; the camera default
     * [CAMERA, null, PLUS, null, UNLOCK] gives 2.
     */
    public static int countShortcuts() {
        int numShortcuts = 0;
        ArrayList<ShortcutInfo> entries = loadShortcuts();
        for (ShortcutInfo entry : entries) {
            if (entry != null) {
                if (entry.systemShortcut == null) {
                    numShortcuts++;
                } else {
                    if (!entry.systemShortcut.equals("PLUS")) {
                        numShortcuts++;
                    }
                }
            }
        }
        return numShortcuts;
    }
}
