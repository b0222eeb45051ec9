/*
 * Hands drawing to an InfoPainter: applyPaint feeds it paint and style values, and draw renders at
 * the full page size from settings.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLTextElementAreaArrayList;

public class ExtraInfoRenderer extends BaseElementRenderer {
   private InfoPainter infoPainter;

   public ExtraInfoRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
      this.infoPainter = new InfoPainter(c);
   }

   @Override
   public void applyPaint(Context c, TextPaint paint, RenderStyle style) {
      // The paint's color and typeface become the painter's main look, while style.color and
      // style.size supply its alternate color and size; the base copy then runs as usual.
      this.infoPainter.setColor(paint.getColor());
      this.infoPainter.setTypeface(paint.getTypeface());
      this.infoPainter.setAltColor(style.color);
      this.infoPainter.setSize(style.size);
      super.applyPaint(c, paint, style);
   }

   @Override
   public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      // The page item's position and the offsets are not used; only the page size from settings
      // and the book reach the painter.
      this.infoPainter.draw(this.settings.getPageWidth(), this.settings.getPageHeight(), canvas, book);
   }
}
