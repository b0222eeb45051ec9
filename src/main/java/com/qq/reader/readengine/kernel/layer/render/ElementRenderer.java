/*
 * Contract for drawing one page item: applyPaint captures paint state ahead of time, then draw
 * paints the item and may record element or touch areas. The renderers shown add pl to x and use
 * mf as the top when hasPOS is false.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;

import format.epub.view.ZLTextElementAreaArrayList;

public interface ElementRenderer {
   void applyPaint(Context context, TextPaint paint, RenderStyle style);

   void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS);
}
