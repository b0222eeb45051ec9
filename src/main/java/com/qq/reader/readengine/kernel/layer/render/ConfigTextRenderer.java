/*
 * A text renderer that, when style.useConfigStyle is set, changes the paint's size and color
 * before the base copy is taken, so those values are the ones applied again at draw time.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.text.TextPaint;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.readengine.config.ReaderSettings;

public class ConfigTextRenderer extends TextElementRenderer {
   public ConfigTextRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
   }

   @Override
   public void applyPaint(Context c, TextPaint paint, RenderStyle style) {
      if(style.useConfigStyle) {
         paint.setTextSize(((AppConfig.NightModeConfig)null).getTextSize(c));
         paint.setColor(style.color);
      }

      super.applyPaint(c, paint, style);
   }
}
