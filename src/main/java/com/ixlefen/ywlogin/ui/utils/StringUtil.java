/*
 * A blank test that treats null as blank, so callers need no separate null check.
 */
package com.ixlefen.ywlogin.ui.utils;

public class StringUtil {
    /** Null, empty or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
