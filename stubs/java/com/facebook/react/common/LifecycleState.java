package com.facebook.react.common;

/**
 * Stand-in for React Native's LifecycleState: the host's state that the React instance follows.
 */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
