/*
 * Draws a thin bar whose filled part grows with progress/max, writes the integer percentage where
 * the filled part ends, and draws the grey remainder after the text. setMax and setProgress store
 * their values and invalidate. onMeasure sizes the height from the text size, and onDraw
 * recomputes every position from the current width.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written at the head of the reached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        unreachedPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        textPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which keeps the divisions in onDraw valid.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one and a half text sizes plus padding, e.g. 36 px text gives 54 px plus
        // padding.
        int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percentage rounded down: progress 37 of max 200 gives 18%.
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The label's width is taken off the track so the label still fits at full progress: a 300
        // px view with no padding and a 30 px label leaves 270 px.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float centerY = getHeight() / 2f;
        float barHalf = textPaint.getTextSize() / 6f;
        // With those numbers at 50/100 the filled bar ends at 135, the label spans 135..165 and
        // the grey part runs from 165 to 300; the bar is a third of the text size thick.
        float reachedEnd = left + width * progress / max;
        canvas.drawRect(left, centerY - barHalf, reachedEnd, centerY + barHalf, reachedPaint);
        canvas.drawText(text, reachedEnd, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawRect(reachedEnd + textWidth, centerY - barHalf, left + width + textWidth, centerY + barHalf, unreachedPaint);
    }
}
