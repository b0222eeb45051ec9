/*
 * A full-size view that paints a dim layer with one optional hole cut out for the HighLightArea.
 * The hole is converted from screen coordinates to the view's own. A finger lifted anywhere
 * removes the view from its parent, and every touch is consumed, so nothing below responds while
 * the guide is up.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

/**
 * A first-use guide: a dim layer over the whole window with one area left lit (a HighLightArea).
 * A tap anywhere removes it.
 */
public class GuideShadowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HighLightArea highLight;

    public GuideShadowView(Context context) {
        super(context);
        // Black at about 70% opacity, so the page still shows through the dim layer.
        paint.setColor(0xb3000000);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHighLightRect(HighLightArea area) {
        highLight = area;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path shadow = new Path();
        // Even-odd filling turns the lit shape inside the outer rectangle into a hole, so that
        // area is left undimmed.
        shadow.setFillType(Path.FillType.EVEN_ODD);
        shadow.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (highLight != null && highLight.rect != null) {
            int[] self = new int[2];
            // The area's rect is in screen coordinates. Shifting it by this view's screen position
            // gives view coordinates: a view at (0, 75) moves a rect top of 200 to 125.
            getLocationOnScreen(self);
            RectF lit = new RectF(highLight.rect);
            lit.offset(-self[0], -self[1]);
            // Type 2 cuts an oval inside the rect; any other type cuts the rect itself.
            if (highLight.type == 2) {
                shadow.addOval(lit, Path.Direction.CW);
            } else {
                shadow.addRect(lit, Path.Direction.CW);
            }
        }
        canvas.drawPath(shadow, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Removal happens on the finger lift only, and only when the parent is a ViewGroup.
        if (event.getAction() == MotionEvent.ACTION_UP && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Returning true keeps the whole gesture here, even when the view stays in place.
        return true;
    }
}
