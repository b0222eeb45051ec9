/*
 * Records each visible row's height by adapter position on every call, then adds the heights of
 * rows above the first visible one to how far that row sits above the top.
 */
package com.qq.reader.common.utils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * How far a list has scrolled from its top, in pixels. A list only holds its visible rows, so the
 * heights of rows seen before are kept; {@link #reset()} forgets them (for a new list or data).
 */
public class ScrollUtils {
    /**
     * Static, so all lists share these heights until reset.
     */
    private static final SparseIntArray rowHeights = new SparseIntArray();

    public static int getScrollY(AbsListView view) {
        View first = view.getChildAt(0);
        if (first == null) {
            return 0;
        }
        int firstPosition = view.getFirstVisiblePosition();
        for (int i = 0; i < view.getChildCount(); i++) {
            rowHeights.put(firstPosition + i, view.getChildAt(i).getHeight());
        }
        int scrollY = -first.getTop();
        for (int position = 0; position < firstPosition; position++) {
            // Unseen rows count as the first visible row's height: rows 0 to 2 unrecorded, that
            // height 100 and top -30 give 330.
            scrollY += rowHeights.get(position, first.getHeight());
        }
        return scrollY;
    }

    public static void reset() {
        rowHeights.clear();
    }
}
