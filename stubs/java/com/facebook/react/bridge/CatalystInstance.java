package com.facebook.react.bridge;

/**
 * Stand-in for React Native's CatalystInstance: the bridge that holds the native modules and the
 * scripts that were loaded.
 */
public interface CatalystInstance {

    NativeModule getNativeModule(String moduleName);

    boolean hasNativeModule(String moduleName);

    String getSourceURL();
}
