/*
 * Clips an ImageView's drawing to a circle and can draw a ring over its edge. The clip path is
 * rebuilt whenever the size changes. onDraw clips, lets ImageView draw, and restores the canvas
 * before drawing the ring, so the ring is not clipped. The ring's paint is created on demand and
 * removed by a width of zero or less.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A user's avatar: the image clipped to the largest circle that fits the view. */
public class UserCircleImageView extends ImageView {
    private final Path clip = new Path();

    public UserCircleImageView(Context context) {
        super(context);
    }

    public UserCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // Centred, with a radius of half the shorter side: a 100×80 view gets a circle of radius
        // 40 at (50, 40).
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderPaint != null) {
            // Inset by half the stroke so the whole ring stays inside the view: a 100×80 view with
            // a 2 px stroke gets r = 40 − 1 = 39.
            float r = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth() / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, borderPaint);
        }
    }

    private android.graphics.Paint borderPaint;

    /** Draws a thin ring of the colour around the avatar. */
    public void setBorderColor(int color) {
        if (borderPaint == null) {
            borderPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
            // A new ring starts one density-independent pixel wide.
            borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }
        borderPaint.setColor(color);
        invalidate();
    }

    /** The ring's width in pixels; 0 draws no ring. */
    public void setBorderWidth(int width) {
        if (width <= 0) {
            borderPaint = null;
        } else {
            // Makes sure the paint exists, keeping its colour or starting with white, before the
            // width is set.
            setBorderColor(borderPaint != null ? borderPaint.getColor() : android.graphics.Color.WHITE);
            borderPaint.setStrokeWidth(width);
        }
        invalidate();
    }
}
