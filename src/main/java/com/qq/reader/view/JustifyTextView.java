/*
 * Turns on inter-word justification in the constructor, so both edges line up except on each
 * paragraph's last line. Both constructors go through the two-argument one.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose lines are justified (both edges even). */
public class JustifyTextView extends TextView {
    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
