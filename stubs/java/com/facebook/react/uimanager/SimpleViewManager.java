package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native's SimpleViewManager: a ViewManager for a view without children.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
