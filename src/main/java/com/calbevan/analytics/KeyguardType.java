/*
 * Reordering these constants changes how stored KEYGUARD_TYPE ordinals read back.
 */
package com.calbevan.analytics;

public enum KeyguardType {
	NONE, SWIPE, SECURE
}
