package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The ribbon shown at the top of the page when the page carries a bookmark: a strip over the
 * upper part of the page with a ribbon at its right end. Hidden until shown.
 */
public class BookmarkView extends View {
    private final int imgWidth;
    private final int imgHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path ribbon = new Path();

    /**
     * @param width  width of the strip
     * @param height height of the strip
     */
    public BookmarkView(Context context, int width, int height, int screenWidth, int screenHeight) {
        super(context);
        this.imgWidth = Math.min(width, screenWidth);
        this.imgHeight = Math.min(height, screenHeight);
        paint.setColor(0xFFDC3C3C);
        setVisibility(GONE);
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float ribbonWidth = Math.max(1, w / 12f);
        float right = w - ribbonWidth / 2;
        float left = right - ribbonWidth;
        ribbon.reset();
        ribbon.moveTo(left, 0);
        ribbon.lineTo(right, 0);
        ribbon.lineTo(right, h);
        ribbon.lineTo((left + right) / 2, h - ribbonWidth / 2);
        ribbon.lineTo(left, h);
        ribbon.close();
        canvas.drawPath(ribbon, paint);
    }
}
