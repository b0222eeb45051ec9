/*
 * Clips a FixedWebView's drawing to a rounded rectangle once setRadius has set a positive radius;
 * loadJavaScript passes its string unchanged to loadUrl.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/** A web view with rounded corners that loads pages and runs JavaScript. */
public class RoundWebView extends FixedWebView {
    private float radius;
    private final Path clip = new Path();

    public RoundWebView(Context context) {
        super(context);
    }

    public RoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radiusPx) {
        radius = radiusPx;
        invalidate();
    }

    public void loadJavaScript(String script) {
        loadUrl(script);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0, the default, draws without clipping.
        if (radius > 0) {
            clip.reset();
            // The rectangle is offset by the scroll position because onDraw's canvas is in
            // scrolled content coordinates, so the corners stay on the visible area.
            clip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                    getScrollY() + getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
