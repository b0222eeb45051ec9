package com.facebook.react.bridge;

import java.util.Map;

/**
 * Stand-in for React Native's BaseJavaModule: a NativeModule whose {@link ReactMethod} methods are
 * callable from JavaScript and whose constants JavaScript reads once.
 */
public abstract class BaseJavaModule implements NativeModule {

    /**
     * Constants exported to JavaScript; none unless a module overrides it.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
