package com.xiaomi.channel.commonutils.b;

/**
 * Stand-in for the Xiaomi MiPush SDK's logger type (outside SDK, not served by a registry; the
 * SDK's shipped names are kept as the app calls them).
 */
public interface a_2 {
    void a(String message);

    void a(String message, Throwable throwable);
}
