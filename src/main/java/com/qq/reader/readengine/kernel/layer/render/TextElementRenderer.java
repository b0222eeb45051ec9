/*
 * Draws a page item's text at per-character positions and records each character's hit box as a
 * text element area. draw first puts back the typeface, size and color copied in applyPaint.
 * drawText then computes positions, fills in each area's bounds and adds areas to the shared list
 * until a placeholder word appears.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.TextElementArea;
import format.epub.view.TextWord;
import format.epub.view.ZLTextElementAreaArrayList;

import java.util.List;

public class TextElementRenderer extends BaseElementRenderer {
   public TextElementRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
   }

   /**
    * Applies the copy taken in applyPaint again, overriding whatever the caller's paint holds.
    */
   public void applyStyle(TextPaint paint) {
      paint.setTypeface(this.typeface);
      paint.setTextSize(this.textSize);
      paint.setColor(this.color);
   }

   @Override
   public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      this.applyStyle(paint);
      DensityUtil.prepareTextDraw();
      this.drawText(book, pageItem, layerManager, paint, pl, pt, mf, mw, mh, zlTextElementAreaArrayList, areas, canvas, hasPOS);
   }

   public void drawText(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      List<TextElementArea> elements = pageItem.getElementAreas();
      PageContext pc = pageItem.getPageContext();
      float[] POSs = pc.getPositions();
      float[] newPOSs = new float[POSs.length];
      String content = pageItem.getText();
      float limit = pl + mw;
      boolean canAdd = true;

      for(int i = 0; i < POSs.length; i += 2) {
         // There is one element area per position pair, so elements must hold at least half as
         // many entries as POSs.
         TextElementArea el = elements.get(i / 2);
         newPOSs[i] = POSs[i] + pl;
         // Only the stored x positions are used; y comes from the page context top plus pt, or
         // from mf when hasPOS is false.
         float top = hasPOS?pc.getTop() + pt:mf;
         newPOSs[i + 1] = top - this.ascent;
         float right;
         // Each character ends where the next one starts; the last one gets its own width, clamped
         // to pl + mw. For example, pl 20 and mw 300 give limit 320, so a last x of 310 with width
         // 16 ends at 320.
         if(i + 2 < newPOSs.length) {
            right = POSs[i + 2] + pl;
         } else {
            // A space is measured when the element is not a TextWord.
            char oneChar = 32;
            if(el.element instanceof TextWord) {
               oneChar = ((TextWord)el.element).toString().charAt(0);
            }

            float charWidth = DensityUtil.getCharWidth(oneChar, paint);
            if(newPOSs[i] + charWidth >= limit) {
               right = limit;
            } else {
               right = charWidth + newPOSs[i];
            }
         }

         el.xStart = newPOSs[i];
         el.xEnd = right;
         el.yStart = top;
         // For example, top 100, descent 6 and ascent -24 give yEnd 100 + 12 + 24 = 136.
         el.yEnd = 2.0F * this.descent - this.ascent + top;
         // once a placeholder word is met, no later area of this item is recorded
         if(el.element instanceof TextWord && ((TextWord)el.element).isPlaceholder()) {
            canAdd = false;
         }

         if(canAdd) {
            el.setStartPosition(pc.getStartPosition());
            el.setEndPosition(pc.getEndPosition());
            zlTextElementAreaArrayList.add(el);
         }
      }

      canvas.drawPosText(content, newPOSs, paint);
   }
}
