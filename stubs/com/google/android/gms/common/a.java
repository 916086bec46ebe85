package com.google.android.gms.common;

/**
 * Stand-in for GooglePlayServicesNotAvailableException under its short name.
 */
public class a extends Exception {
}
