/*
 * Null-tolerant findViewById wrappers that cast the found view to whatever type the caller assigns
 * it to.
 */
package com.qq.reader.common.utils;

import android.view.View;

/** View lookups for cards and holders. */
public class ViewUtils {
    /** The child of root with the given id, typed as the caller needs it, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        if (root == null) {
            return null;
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) root.findViewById(id);
    }

    /** The same as {@link #findView(View, int)}. */
    public static <T extends View> T findViewById(View root, int id) {
        return findView(root, id);
    }

    /** True when root holds no view with the given id. */
    public static boolean isViewMissing(View root, int id) {
        return findView(root, id) == null;
    }
}
