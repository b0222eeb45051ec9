/*
 * Maps page context types to renderers and dispatches draw calls on them. One instance of each
 * renderer is created, and several types can share one: 105, 107 and 110 all use the same
 * StatisticsRenderer. applyPaint must reach every renderer before draw, because drawing uses the
 * paint state each renderer captured; draw then picks the renderer by the page item's type.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLTextElementAreaArrayList;

import java.util.HashMap;
import java.util.Map;

public final class RendererRegistry {
   /**
    * Keyed by page context type; register replaces any earlier renderer under the same key.
    */
   private Map<Integer, ElementRenderer> renderers = new HashMap();

   public RendererRegistry(Context context, ReaderSettings settings) {
      AuthorInfoRenderer authorInfoRenderer = new AuthorInfoRenderer(context, settings);
      PositionedTextRenderer positionedTextRenderer = new PositionedTextRenderer(context, settings);
      TypefaceTextRenderer typefaceTextRenderer = new TypefaceTextRenderer(context, settings);
      TextElementRenderer textElementRenderer = new TextElementRenderer(context, settings);
      ConfigTextRenderer configTextRenderer = new ConfigTextRenderer(context, settings);
      StatisticsRenderer statisticsRenderer = new StatisticsRenderer(context, settings);
      ExtraInfoRenderer extraInfoRenderer = new ExtraInfoRenderer(context, settings);
      this.register(0, textElementRenderer);
      this.register(1, configTextRenderer);
      this.register(2, positionedTextRenderer);
      this.register(3, typefaceTextRenderer);
      this.register(106, authorInfoRenderer);
      this.register(108, extraInfoRenderer);
      // 105 is the type EndPageCommentLayer gives itself, so StatisticsRenderer draws that layer.
      this.register(105, statisticsRenderer);
      this.register(107, statisticsRenderer);
      this.register(110, statisticsRenderer);
   }

   private void register(int pageType, ElementRenderer renderer) {
      this.renderers.put(Integer.valueOf(pageType), renderer);
   }

   public void applyPaint(Context c, TextPaint paint, RenderStyle style) {
      // The shared StatisticsRenderer is visited once for each type key it is registered under.
      for(int rendererType : this.renderers.keySet()) {
         ElementRenderer renderer = this.renderers.get(Integer.valueOf(rendererType));
         if(renderer != null) {
            // Typeface, size and color are saved and restored around each call. So every renderer
            // starts from the caller's paint, and the caller gets its paint back unchanged
            // whatever the map order.
            Typeface typeface = paint.getTypeface();
            float textSize = paint.getTextSize();
            int color = paint.getColor();
            renderer.applyPaint(c, paint, style);
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(color);
         }
      }

   }

   public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      int type = pageItem.getPageContext().getType();
      ElementRenderer renderer = this.renderers.get(Integer.valueOf(type));
      // Types with no registered renderer draw nothing.
      if(renderer != null) {
         renderer.draw(book, pageItem, layerManager, paint, pl, pt, mf, mw, mh, zlTextElementAreaArrayList, areas, canvas, hasPOS);
      }
   }
}
