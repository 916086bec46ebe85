/*
 * Lists three screen states, UNINITIALIZED, DIM and NORMAL, which carry no data.
 */
package com.calbevan.locker;

enum ScreenState {
    UNINITIALIZED,
    DIM,
    NORMAL
}
