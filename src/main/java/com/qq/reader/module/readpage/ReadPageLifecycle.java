/*
 * Passes the reading page's lifecycle, state changes and colours to whatever is shown on it. The
 * three host callbacks forward to the page events by default, and every event defaults to doing
 * nothing. Only the five colour setters must be written by each implementer.
 */
package com.qq.reader.module.readpage;

import android.graphics.drawable.Drawable;

/** What is shown on the reading page follows the reader's state and theme through these calls. */
public interface ReadPageLifecycle {
    /** The page left the screen; the end page's sections hear it as {@link #onPageHidden}. */
    default void onPause() {
        // Forwards with twoPage false; an implementer that overrides onPause no longer reaches
        // onPageHidden unless it calls it itself.
        onPageHidden(false);
    }

    /** The page came back; the end page's sections hear it as {@link #onPageShown}. */
    default void onResume() {
        onPageShown(false);
    }

    /** Night mode went on or off; the end page's sections hear it as {@link #onNightModeChanged}. */
    default void onModeChanged(boolean isNightMode) {
        onNightModeChanged(isNightMode);
    }

    default void onPageShown(boolean twoPage) {
    }

    default void onPageHidden(boolean twoPage) {
    }

    default void onPageScrolled(boolean twoPage) {
    }

    default void onNightModeChanged(boolean isNightMode) {
    }

    default void onAuthStateChanged(boolean loggedIn) {
    }

    default void onNetStateChanged(boolean connected) {
    }

    default void onShareStateChanged(boolean shared) {
    }

    void setTextColor(int textColor);

    void setBackgroundColor(int backgroundColor);

    void setBackgroundDrawable(Drawable backgroundDrawable);

    void setTitleColor(int titleColor);

    void setPageHeaderColor(int pageHeaderColor);
}
