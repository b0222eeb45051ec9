/*
 * Draws a page by handing its page context to the LayerManager. For type 110 it also reports a
 * statistics event on every draw call.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLTextElementAreaArrayList;

public class StatisticsRenderer extends BaseElementRenderer {
   public StatisticsRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
   }

   @Override
   public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      PageContext contextPage = pageItem.getPageContext();
      // All drawing is passed on, so the paint, offsets and area lists given here are not used.
      layerManager.drawAll(canvas, contextPage);
      int pageType = contextPage.getType();
      // Only type 110 is reported; 105 and 107 share this renderer but send nothing.
      if(pageType == 110) {
         RDM.stat("event_Z575", null, this.context);
      }

   }
}
