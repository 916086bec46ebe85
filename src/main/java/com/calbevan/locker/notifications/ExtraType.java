/*
 * Enumerates the value types that getExtraAsString can read from a notification's extras Bundle.
 */
package com.calbevan.locker.notifications;

enum ExtraType {
    CHARSEQUENCE,
    CHARSEQUENCEARRAY,
    INT,
    BOOLEAN
}
