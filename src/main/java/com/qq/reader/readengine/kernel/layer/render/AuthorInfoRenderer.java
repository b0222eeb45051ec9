/*
 * Draws the author header of a page: the author's icon or a default head, the author name beside
 * it, an author tag after the name, and a thin line out to the right edge. When the book has a
 * non-empty author id, the icon's rectangle is also registered as a touch area that carries the
 * author's id and name. The layout starts from the page context top plus pt, and sizes are
 * converted from dp.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.module.readpage.readerui.common.TouchArea;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.ixlefen.fangtang.R;

import format.epub.view.ZLTextElementAreaArrayList;

public class AuthorInfoRenderer extends BaseElementRenderer {
   /**
    * Fallback icon used when the book has no author icon drawable.
    */
   private Drawable defaultHeadDrawable;
   private Drawable authorTagDrawable;
   private Paint textPaint = new TextPaint();
   private Rect textBounds = new Rect();

   public AuthorInfoRenderer(Context c, ReaderSettings settings) {
      super(c, settings);
      this.defaultHeadDrawable = c.getResources().getDrawable(R.drawable.author_head_default);
      this.authorTagDrawable = c.getResources().getDrawable(R.drawable.bookclub_comment_user_tag_author);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setDither(false);
   }

   @Override
   public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float pl, float pt, float mf, int mw, int mh, ZLTextElementAreaArrayList zlTextElementAreaArrayList, TouchAreaList areas, Canvas canvas, boolean hasPOS) {
      // y starts at the page context top plus the top offset, then moves down by padding before
      // anything is drawn.
      float y = pageItem.getPageContext().getTop() + pt;
      this.textPaint.setStyle(Paint.Style.FILL);
      float padding = DensityUtil.dp2px(20.0F);
      float headerPadding = DensityUtil.dp2px(15.0F);
      this.textPaint.setTextSize(DensityUtil.dp2px(14.0F));
      this.textPaint.measureText("作者有话说");
      this.textPaint.setColor(-3355444);
      y += padding;
      float titleCenterY = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F + y;
      float xpadding = DensityUtil.dp2px(3.0F);
      float headLeft = pl + DensityUtil.dp2px(1.0F);
      Drawable headDrawable = this.defaultHeadDrawable;
      if(book != null && book.getAuthorIconDrawable() != null) {
         headDrawable = book.getAuthorIconDrawable();
      }

      String reviewAuthorId = null;
      if(book != null && !TextUtils.isEmpty(book.getAuthorId())) {
         reviewAuthorId = book.getAuthorId();
      }

      int headw = DensityUtil.dp2px(28.0F);
      int headh = DensityUtil.dp2px(28.0F);
      // The icon is a 28 dp square whose top-left corner sits at headLeft, y.
      headDrawable.setBounds((int)headLeft, (int)y, (int)headLeft + headw, (int)y + headh);
      headDrawable.draw(canvas);
      if(!TextUtils.isEmpty(reviewAuthorId)) {
         this.textBounds.set((int)headLeft, (int)y, (int)headLeft + headw, (int)y + headh);
         // A tap on the head opens the author's page (the reader's page context event 1002).
         android.os.Bundle event = new android.os.Bundle();
         event.putString("PARA_READER_PAGE_CONTEXT_ONCLICK_EVENT_TYPE", "READER_PAGE_AUTHOR_WORDS_ICON_ONCLICK");
         event.putString("AUTHORPAGE_KEY_AUTHORID", reviewAuthorId);
         // book is non-null here because reviewAuthorId is only set when book is non-null.
         event.putString("AUTHORPAGE_KEY_AUTHOR_NAME", book.getAuthor());
         event.putString("AUTHORPAGE_KEY_AVATAR_URL", "");
         areas.add(new TouchArea(this.textBounds, event));
      }

      this.textPaint.setStyle(Paint.Style.FILL);
      this.textPaint.setTextSize(DensityUtil.dp2px(16.0F));
      // The name uses the color captured by applyPaint, so applyPaint must run before draw.
      this.textPaint.setColor(this.color);
      float diff = this.textPaint.descent() - this.textPaint.ascent();
      float authorLeft = headLeft + headw + DensityUtil.dp2px(4.0F);
      // Centers the text height on the icon; ascent is negative, so subtracting it moves down to
      // the baseline. For example, headh 56, diff 40 and ascent -32 give baseline y + 8 + 32 = y +
      // 40.
      float baseline = y + (headh - diff) / 2.0F - this.textPaint.ascent();
      // Fallback name, used only when book is null.
      String auhor = "匿名";
      if(book != null) {
         auhor = book.getAuthor();
      }

      float authorw = this.textPaint.measureText(auhor);
      canvas.drawText(auhor, authorLeft, baseline, this.textPaint);
      Drawable tagDrawable = this.authorTagDrawable;
      int tagw = DensityUtil.dp2px(24.0F);
      int tagh = DensityUtil.dp2px(12.0F);
      // tagbottom holds the tag's left x, 4 dp past the end of the drawn name.
      float tagbottom = authorLeft + authorw + DensityUtil.dp2px(4.0F);
      // Integer division centers the tag on the icon; with headh 56 and tagh 24 the tag sits 16 px
      // below y.
      float tagy = y + (headh - tagh) / 2;
      tagDrawable.setBounds((int)tagbottom, (int)tagy, (int)tagbottom + tagw, (int)tagy + tagh);
      tagDrawable.draw(canvas);
      this.textPaint.setStyle(Paint.Style.STROKE);
      this.textPaint.setStrokeWidth(1.0F);
      this.textPaint.setColor(-862348903);
      // The divider starts 8 dp after the tag, at the icon's vertical middle, and runs to pl + mw.
      float startX = tagbottom + tagw + DensityUtil.dp2px(8.0F);
      float startY = y + headh / 2;
      float endX = pl + mw;
      canvas.drawLine(startX, startY, endX, startY, this.textPaint);
   }
}
