/*
 * Caps how many lines the text inside may take. The constructors only pass through to
 * LinearLayout, and setMaxlines applies one limit to every direct TextView child.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title with an icon after its last character: the container of a card's title text and its
 * tail icon, which keeps the title to the lines it is given.
 */
public class CustomTailIconTextView extends LinearLayout {
    public CustomTailIconTextView(Context context) {
        super(context);
    }

    public CustomTailIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Holds the title text inside to at most the given lines. */
    public void setMaxlines(int lines) {
        // Only direct children are visited. A TextView nested inside another group keeps its own
        // limit, and non-text children such as the icon are left untouched.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setMaxLines(lines);
            }
        }
    }
}
