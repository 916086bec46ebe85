package com.google.android.gms.common;

/**
 * Stand-in for GooglePlayServicesRepairableException under its short name.
 */
public class b extends Exception {
}
