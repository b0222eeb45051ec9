/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle, then strokes the same rectangle
 * with a second paint for the border. onBoundsChange scales the shader to fill the bounds and
 * fills the rect that draw uses, so bounds must be set before anything is drawn.
 */
package com.qq.reader.module.readpage.business.vote;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A picture drawn with rounded corners (or as a circle) and a thin border, e.g. an author's
 * avatar on the reading page.
 */
public class RoundBorderDrawable extends Drawable {
    private final Bitmap bitmap;
    private final int radius;
    private final boolean circle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundBorderDrawable(Bitmap bitmap, int radius, int borderColor, int borderWidth, boolean circle) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.circle = circle;
        // CLAMP repeats the edge pixels instead of tiling, though the scale set in onBoundsChange
        // makes the bitmap cover the bounds exactly.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        Matrix m = new Matrix();
        // Stretches the bitmap to the bounds without keeping its aspect: a 200x100 bitmap in 50x50
        // bounds at (10, 20) scales by 0.25 and 0.5, then shifts so its corner sits at (10, 20).
        m.setScale(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        m.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(m);
    }

    @Override
    public void draw(Canvas canvas) {
        // A circle uses half the shorter side, so bounds of 80x60 give r = 30; otherwise the fixed
        // radius from the constructor is used.
        float r = circle ? Math.min(rect.width(), rect.height()) / 2 : radius;
        canvas.drawRoundRect(rect, r, r, paint);
        canvas.drawRoundRect(rect, r, r, borderPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // In circle mode the radius sets the natural size: radius 24 asks for 48 pixels each way.
        return circle ? 2 * radius : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return circle ? 2 * radius : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
