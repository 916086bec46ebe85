package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics logger interface: a(message) verbose, b(message) info, c(message)
 * warning, d(message) error; a(level) sets and a() gives the log level.
 */
public interface j {
    void a(String message);

    void b(String message);

    void c(String message);

    void d(String message);

    void a(int level);

    int a();
}
