/*
 * Declares one call: the caller asks for each tab's view by index.
 */
package com.qq.reader.view.sticky;

import android.view.View;

/** A screen whose tabs sit under a sticky header; it makes the tab views of its strip. */
public interface StickyScrollHost {
    View createTabView(int index);
}
