package com.a.a.a;

/**
 * Stand-in for Volley's image listener under its short name: a(error) on failure, a(container,
 * isImmediate) when a bitmap, or the wait for one, is ready.
 */
public interface u {
    void a(com.a.a.aa error);

    void a(t response, boolean isImmediate);
}
