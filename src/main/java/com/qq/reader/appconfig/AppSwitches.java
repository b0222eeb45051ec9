/*
 * Build-wide flags. isDebug is true only when the system property reader.debug is "true" (case
 * ignored), and it is read once at class load.
 */
package com.qq.reader.appconfig;

/**
 * Build-time switches. The debug switches are read from system properties so that a run can turn
 * them on without a code change.
 */
public class AppSwitches {
    public static final boolean isDebug = Boolean.getBoolean("reader.debug");

    /** Whether the reader draws its pages with hardware acceleration. */
    public static boolean isHardwareAccelerated() {
        return true;
    }
}
