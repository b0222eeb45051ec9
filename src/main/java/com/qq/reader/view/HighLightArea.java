/*
 * Plain data for GuideShadowView: rect is read in screen coordinates, and type 2 cuts an oval, any
 * other value a rectangle.
 */
package com.qq.reader.view;

import android.graphics.Rect;

/** A screen area a guide leaves lit: its rectangle and shape (1 rectangle, 2 circle). */
public class HighLightArea {
    public Rect rect;
    public int type;
}
