/*
 * A text renderer with its own typeface, loaded once in the constructor. applyPaint puts that
 * typeface on the paint before the base copy is taken, so the copy keeps it; a null typeface
 * leaves the paint's own in place.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.text.TextPaint;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.config.ReaderSettings;

public class TypefaceTextRenderer extends TextElementRenderer {
   public TypefaceTextRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
      this.typeface = DensityUtil.getTypeface("88");
   }

   @Override
   public void applyPaint(Context c, TextPaint paint, RenderStyle style) {
      if(this.typeface != null) {
         paint.setTypeface(this.typeface);
      }

      super.applyPaint(c, paint, style);
   }
}
