/*
 * Runnable that persists the shortcut list it was given, so saveShortcuts can write preferences on
 * a background thread.
 */
package com.calbevan.locker.shortcuts;

import java.util.ArrayList;

final class SaveShortcutsTask implements Runnable {
    final ArrayList<ShortcutInfo> shortcuts;

    SaveShortcutsTask(ArrayList<ShortcutInfo> shortcuts) {
        this.shortcuts = shortcuts;
    }
    @Override
    public void run() {
        ShortcutHelper.persistShortcuts(shortcuts);
    }
}
