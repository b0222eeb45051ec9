/*
 * Replaces a colour's alpha byte, and builds filled rounded-rectangle GradientDrawables through a
 * chainable builder.
 */
package com.qq.reader.common.utils;

import android.graphics.drawable.GradientDrawable;

/** Colour helpers for views that follow the reading theme's colour. */
public class ColorUtil {
    /** The colour with its alpha set to the given fraction (0..1) of full. */
    public static int withAlpha(int color, float alpha) {
        // The fraction is clamped to 0..1 before scaling, so 0.5 gives round(127.5) = 128 and 1.7
        // gives 255.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        // Keeps only the low 24 RGB bits and puts the new alpha in the top byte, so 0xFF336699 at
        // 0.5 gives 0x80336699.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** A filled rounded rectangle. */
    public static class DrawableBuilder {
        private float cornerRadius;
        private int fillColor;

        public DrawableBuilder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public DrawableBuilder setFillColor(int color) {
            this.fillColor = color;
            return this;
        }

        public GradientDrawable build() {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            d.setCornerRadius(cornerRadius);
            d.setColor(fillColor);
            return d;
        }
    }
}
