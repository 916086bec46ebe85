/*
 * Declares an empty final class with no constants or members.
 */
package com.calbevan.widget;

public final class WidgetConstants {
}
