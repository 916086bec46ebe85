/*
 * Callback that receives the new boolean value each time something toggles.
 */
package com.calbevan.locker;

public interface BooleanListener {
    public void onToggled(boolean val);
}
