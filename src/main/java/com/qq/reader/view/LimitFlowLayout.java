/*
 * Measures and lays out children in rows with the same break rule. A child starts a new row when
 * it would pass the right padding edge and the row already has a child, so a child wider than the
 * row sits alone. When a new row would exceed limitLines, measuring stops and sets STATUS_LIMITED.
 * Layout then gives every remaining child an empty frame. A limit of 0 or below means no limit.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to new lines, and shows at most the limit's
 * number of lines (0: no limit). {@link #getStatus()} tells whether the last layout left children
 * out.
 */
public class LimitFlowLayout extends ViewGroup {
    /** Every child is shown. */
    public static final int STATUS_ALL_SHOWN = 0;
    /** Some children did not fit into the limited lines. */
    public static final int STATUS_LIMITED = 1;

    private int limitLines = 1;
    private int status = STATUS_ALL_SHOWN;

    public LimitFlowLayout(Context context) {
        this(context, null);
    }

    public LimitFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLimitLines() {
        return limitLines;
    }

    public void setLimitLines(int limitLines) {
        this.limitLines = limitLines;
        requestLayout();
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for children on one row, inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width no row ever breaks, and every child goes on the first row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        // Reset on each measure, so the status always describes the last pass.
        status = STATUS_ALL_SHOWN;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first child always opens a row. Adding a row's height while it is still 0 costs
            // nothing.
            if (lines == 0 || (!unbounded && lineWidth + w > maxWidth && lineWidth > 0)) {
                // Example: limit 1, 100 px of room, children 60 and 50 px wide. The second needs a
                // second row, so measuring stops with STATUS_LIMITED and only the first row's
                // height.
                if (limitLines > 0 && lines == limitLines) {
                    status = STATUS_LIMITED;
                    break;
                }
                height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            widest = Math.max(widest, lineWidth);
        }
        // Adds the height of the last row, which the loop closes only when another row starts.
        height += lineHeight;
        // resolveSize keeps these sizes unless the parent's spec caps or fixes them.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the room, inside the padding, relative to this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same break test as onMeasure, with x past the left padding meaning the row already
            // holds a child.
            if (lines == 0 || (x + w > maxRight && x > getPaddingLeft())) {
                if (limitLines > 0 && lines == limitLines) {
                    // left out: laid out with no size
                    for (int j = i; j < getChildCount(); j++) {
                        // Zero-size frames keep left-out children from drawing over the rows that
                        // are shown.
                        getChildAt(j).layout(0, 0, 0, 0);
                    }
                    return;
                }
                // The first row starts at the top padding; later rows start below the previous
                // row's tallest child.
                if (lines > 0) {
                    y += lineHeight;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
