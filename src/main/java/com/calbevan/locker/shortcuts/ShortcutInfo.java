/*
 * Plain mutable holder for one shortcut slot. It has either a component name for an activity, or a
 * systemShortcut marker such as CAMERA, PLUS or UNLOCK with a null component, plus the label and
 * icon to display.
 */
package com.calbevan.locker.shortcuts;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class ShortcutInfo {
    public ComponentName componentName;
    public String label;
    public Drawable icon;
    public String systemShortcut = null;

    public ShortcutInfo(ComponentName componentName, String label, Drawable icon) {
        this.componentName = componentName;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "label=" + label + ", componentName=" + componentName + ", systemShortcut=" + systemShortcut;
    }
}
