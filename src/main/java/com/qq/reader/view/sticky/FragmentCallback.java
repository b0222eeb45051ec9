package com.qq.reader.view.sticky;

/** A tab fragment under a sticky header. */
public interface FragmentCallback {
    /** Its tab became the current one. */
    void onFragmentSelected();

    /** Pull-to-refresh asks it to load again. */
    void onFragmentUpdate();

    /** Whether its content can scroll further (direction < 0: towards the top). */
    boolean canScrollVertically(int direction);
}
