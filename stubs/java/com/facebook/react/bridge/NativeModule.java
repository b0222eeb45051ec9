package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a native object that JavaScript reaches by its name.
 */
public interface NativeModule {

    String getName();
}
