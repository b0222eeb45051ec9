package com.qq.reader.common.constant;

/** App-wide constants. */
public class AppConstants {
    /** The device kind the servers are told ("android"). */
    public static final String DEVICE_TYPE = "android";
}
