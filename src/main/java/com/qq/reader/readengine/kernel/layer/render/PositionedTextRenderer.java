/*
 * Draws a page item's characters at their stored x positions and, unlike the inherited drawText,
 * records no element areas.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLTextElementAreaArrayList;

public class PositionedTextRenderer extends TypefaceTextRenderer {
   public PositionedTextRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
   }

   @Override
   public void drawText(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      PageContext pc = pageItem.getPageContext();
      float[] POSs = pc.getPositions();
      float[] newPOSs = new float[POSs.length];
      String content = pageItem.getText();

      // Positions come in x, y pairs; x is shifted by pl and every y is replaced with the line
      // baseline. For example, top 100, pt 30 and ascent -24 with hasPOS give y 154.
      for(int i = 0; i < POSs.length; i += 2) {
         newPOSs[i] = POSs[i] + pl;
         newPOSs[i + 1] = (hasPOS?pc.getTop() + pt:mf) - this.ascent;
      }

      // drawPosText takes one x, y pair for each character of content.
      canvas.drawPosText(content, newPOSs, paint);
   }
}
