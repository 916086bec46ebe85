/*
 * Direction of a swipe, passed to the fragment's tutorial handling.
 */
package com.calbevan.locker;

enum SwipeDirection {
    LEFT,
    RIGHT
}
