/*
 * A list row built in code rather than inflated. The constructor fixes its size and text style,
 * and bind sets the text and colour for each chapter.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/** One row of a chapter list: the chapter's title, with a note of its state (e.g. not bought). */
public class ChapterAdapterItem extends TextView {
    private static final int COLOR_SELECTED = 0xFFF08A24;

    public ChapterAdapterItem(Context context) {
        super(context);
        // Uses AbsListView.LayoutParams, as list rows need. The height is 48 dp converted to
        // pixels for the screen's density.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setSingleLine(true);
    }

    /** Shows the chapter; the row being played stands out. */
    public void bind(String title, String note, boolean selected) {
        // A null or empty note leaves the title alone; otherwise two spaces separate title and
        // note.
        setText(note == null || note.length() == 0 ? title : title + "  " + note);
        setTextColor(selected ? COLOR_SELECTED : Color.DKGRAY);
    }
}
