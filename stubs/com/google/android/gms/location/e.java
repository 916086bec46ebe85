package com.google.android.gms.location;

/**
 * Stand-in for the Play services location client type; the app only holds an unset field of it.
 */
public class e {
}
