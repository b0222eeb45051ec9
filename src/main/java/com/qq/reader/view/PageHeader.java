/*
 * Draws a single title line in grey 12 dp text, starting 20 dp in from the left padding and
 * centred vertically. The static offsets shared by all headers shift that position, and setTitle
 * and setTextColor redraw the view.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.common.utils.DensityUtil;

/** The line over the page: the book's (or chapter's) title. */
public class PageHeader extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setTitle turns null into an empty string, so onDraw always has a string
     * to draw.
     */
    private String title = "";
    /** Offsets (px) on bezel-less screens, set by ScreenModeUtils for every header. */
    private static int extraPaddingLeft;
    private static int extraPaddingTop;

    public static void setExtraPaddingLeft(int px) {
        extraPaddingLeft = px;
    }

    public static void setExtraPaddingTop(int px) {
        extraPaddingTop = px;
    }

    public PageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtil.dp2px(12));
        paint.setColor(0xFF888888);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Placing the baseline at the centre minus half of ascent plus descent centres the glyphs;
        // the top offset then moves the text down and the left offset moves it right.
        canvas.drawText(title, extraPaddingLeft + getPaddingLeft() + DensityUtil.dp2px(20), extraPaddingTop + getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
