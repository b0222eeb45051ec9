package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JavaScriptModule: an interface whose calls are sent to JavaScript.
 */
public interface JavaScriptModule {
}
