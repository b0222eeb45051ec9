/*
 * Shared base for renderers: applyPaint copies the incoming paint's descent, ascent, size, color
 * and typeface into fields, and subclasses read these fields later during draw.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.readengine.config.ReaderSettings;

public abstract class BaseElementRenderer implements ElementRenderer {
   protected Context context;
   protected ReaderSettings settings;
   protected float descent;
   protected float ascent;
   protected float textSize;
   protected int color;
   protected Typeface typeface;

   public BaseElementRenderer(Context mContext, ReaderSettings settings) {
      this.context = mContext;
      this.settings = settings;
   }

   @Override
   public void applyPaint(Context c, TextPaint paint, RenderStyle style) {
      // These fields stay zero or null until applyPaint runs, so any draw code that relies on them
      // needs applyPaint called first.
      this.descent = paint.descent();
      this.ascent = paint.ascent();
      this.textSize = paint.getTextSize();
      this.color = paint.getColor();
      this.typeface = paint.getTypeface();
   }
}
