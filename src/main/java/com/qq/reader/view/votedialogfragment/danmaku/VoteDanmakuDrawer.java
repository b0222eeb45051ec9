/*
 * Draws one vote danmaku as a cached bitmap: an avatar, an optional bold name, the message text
 * and an optional gift image over a nine-patch background. loadResources takes the bitmaps from
 * the danmaku's bitmap map and records their source sizes in rects. measure then computes the item
 * width, the background strip, the text baseline and a cache bitmap of that size, and returns
 * early once bounds are set. draw renders the cache once through drawItem and copies it to the
 * target canvas on every call, so measure has to run before the first draw.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.core.DanmakuPosition;
import com.qq.reader.module.danmaku.core.DefaultDanmakuPosition;
import com.qq.reader.module.danmaku.drawer.BaseDanmakuDrawer;
import com.qq.reader.module.danmaku.model.BaseDanmaku;

public class VoteDanmakuDrawer
  extends BaseDanmakuDrawer
{
  private Bitmap avatarBitmap;
  private Bitmap backgroundBitmap;
  private Bitmap giftBitmap;
  private int itemHeight;
  private int nameGap;
  private int backgroundHeight;
  private int leftPadding;
  private int textBaseline;
  private int avatarGap;
  private int giftGap;
  private int noGiftGap;

  private Rect sourceBounds = new Rect();
  private Rect drawBounds = new Rect();

  /**
   * Sizes are given in dp and converted to pixels once here: text is 14 dp, every item is 45 dp
   * tall and the background strip inside it is 30 dp.
   */
  public VoteDanmakuDrawer(BaseDanmaku danmaku, int screenPart, int screenWidth, DanmakuConfig config)
  {
    super(danmaku, screenPart, screenWidth, config);
    this.paint.setTextSize(DensityUtil.dp2px(14.0F));
    this.leftPadding = DensityUtil.dp2px(4.0F);
    this.avatarGap = DensityUtil.dp2px(8.0F);
    this.nameGap = DensityUtil.dp2px(4.0F);
    this.itemHeight = DensityUtil.dp2px(45.0F);
    this.backgroundHeight = DensityUtil.dp2px(30.0F);

    this.giftGap = DensityUtil.dp2px(24.0F);
    this.noGiftGap = DensityUtil.dp2px(52.0F);
  }

  @Override
  public DanmakuPosition createPosition(int from, int to)
  {
    return new DefaultDanmakuPosition(from, to);
  }

  @Override
  protected void loadResources(BaseDanmaku danmaku)
  {
    // Non-vote danmaku keep whatever bitmaps and source rects they already had.
    if (!(danmaku instanceof VoteDanmaku))
      return;
    this.backgroundBitmap = danmaku.getBitmaps().get("BG");
    this.avatarBitmap = danmaku.getBitmaps().get("AVATAR");
    // An empty source rect tells later steps there is no image; for the gift, rects[5] decides
    // whether measure adds the gift slot or the wider no-gift gap to the width.
    if (this.avatarBitmap != null)
      this.rects[6].set(0, 0, this.avatarBitmap.getWidth(), this.avatarBitmap.getHeight());
    else
      this.rects[6].setEmpty();

    this.giftBitmap = danmaku.getBitmaps().get("GIFT");
    if (this.giftBitmap != null)
      this.rects[5].set(0, 0, this.giftBitmap.getWidth(), this.giftBitmap.getHeight());
    else
      this.rects[5].setEmpty();
  }

  @Override
  public void draw(Canvas canvas, int topFromCanvas, int drawIndex, int drawWidth)
  {
    drawItem();
    if (canvas != null)
    {
      // The destination is the cache's size, placed at position[0] horizontally and at topFromCanvas
      // vertically. sourceBounds always covers the whole cache.
      this.drawBounds.set(this.position[0], topFromCanvas, (int)(this.position[0] + this.bounds.width()), (int)(topFromCanvas + this.bounds.height()));
      canvas.drawBitmap(this.cacheBitmap, this.sourceBounds, this.drawBounds, this.paint);
    }
  }

  // Renders the item into the cache bitmap once.
  private void drawItem()
  {
    // getAndSet makes the render happen on the first call only; the flag is set even when
    // cacheBitmap is still null, so measure must have created the cache before then.
    if ((!this.isDrawn.getAndSet(true)) && (this.cacheBitmap != null))
    {
      Canvas canvas = new Canvas(this.cacheBitmap);
      // Clearing to transparent wipes any earlier content of the reused bitmap.
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);

      if (this.backgroundBitmap != null)
        new NinePatch(this.backgroundBitmap, this.backgroundBitmap.getNinePatchChunk(), null).draw(canvas, this.rects[3]);

      // The avatar is centred in the 45 dp item: with a 24 dp avatar the offset is (45 - 24) / 2,
      // about 10 dp. j starts tracking the total vertical translation.
      int i = (this.itemHeight - this.rects[0].height()) / 2;
      int j = 0 + i;

      canvas.translate(this.leftPadding, (this.itemHeight - this.rects[0].height()) / 2);

      if (this.avatarBitmap != null)
        canvas.drawBitmap(this.avatarBitmap, this.rects[6], this.rects[0], this.paint);

      // This step moves y from the avatar offset to the background top, e.g. 7 - 10 = -3 dp, so
      // text drawn at textBaseline is placed relative to the strip's top edge; j then equals
      // rects[3].top.
      i = this.rects[3].top - (this.itemHeight - this.rects[0].height()) / 2;
      j += i;

      canvas.translate(this.rects[0].width() + this.avatarGap, this.rects[3].top - (this.itemHeight - this.rects[0].height()) / 2);

      // -1 is opaque white in ARGB.
      this.paint.setColor(-1);

      if ((getDanmaku() instanceof VoteDanmaku))
      {
        String name = ((VoteDanmaku)getDanmaku()).getDisplayName();
        if (!TextUtils.isEmpty(name))
        {
          this.paint.setTypeface(Typeface.DEFAULT_BOLD);
          canvas.drawText(name, 0.0F, this.textBaseline, this.paint);
          // Moving by the measured name width plus nameGap matches the width measure reserved for
          // the name.
          canvas.translate(this.rects[4].width() + this.nameGap, 0.0F);
        }
      }

      // Null restores the default typeface that measure used for rects[2].
      this.paint.setTypeface(null);
      canvas.drawText(getDanmaku().getText(), 0.0F, this.textBaseline, this.paint);

      if (this.giftBitmap != null)
      {
        // Undo the vertical offset accumulated so far before drawing the gift.
        canvas.translate(this.rects[2].width(), -j);

        canvas.drawBitmap(this.giftBitmap, this.rects[5], this.rects[1], this.paint);
      }
    }
  }

  @Override
  public void measure()
  {
    // A non-empty bounds means layout and cache are already done.
    if (!this.bounds.isEmpty())
      return;

    float f1 = 0.0F;

    Object fontMetrics;
    boolean hasName = false;
    String name;

    if (((this.danmaku instanceof VoteDanmaku)) && (!TextUtils.isEmpty(name = ((VoteDanmaku)this.danmaku).getDisplayName())))
    {
      hasName = true;
      this.paint.setTypeface(Typeface.DEFAULT_BOLD);
      fontMetrics = this.paint.getFontMetricsInt();

      f1 = this.paint.measureText(name);

      // The name is measured in bold because drawItem draws it in bold, so the text after it lands
      // where measure expects.
      this.rects[4].set(0, 0, (int)f1, ((Paint.FontMetricsInt)fontMetrics).bottom - ((Paint.FontMetricsInt)fontMetrics).top);
    }

    this.paint.setTypeface(null);
    fontMetrics = this.paint.getFontMetricsInt();
    f1 = this.paint.measureText(this.danmaku.getText());
    this.rects[2].set(0, 0, (int)f1, ((Paint.FontMetricsInt)fontMetrics).bottom - ((Paint.FontMetricsInt)fontMetrics).top);

    // Width example in dp, with a 100 dp message and a gift: 24 + 4 + 8 + 100 + 80 + 24 = 240;
    // with no gift and a 40 dp name: 24 + 4 + 8 + 100 + 52 + 40 + 4 = 232.
    int i = this.rects[0].width() + this.leftPadding + this.avatarGap + this.rects[2].width();
    if (!this.rects[5].isEmpty())
      i += this.rects[1].width() + this.giftGap;
    else
      i += this.noGiftGap;

    if (hasName)
      i += this.rects[4].width() + this.nameGap;

    this.bounds.set(0.0F, 0.0F, i, this.itemHeight);
    // The strip is centred vertically, (45 - 30) / 2 = 7 dp down to 37 dp, and spans the full
    // width.
    this.rects[3].set(0, (this.itemHeight - this.backgroundHeight) / 2, i, (this.itemHeight - this.backgroundHeight) / 2 + this.backgroundHeight);
    // fontMetrics now holds the default typeface's metrics; the baseline centres the text box in
    // the strip and lifts it by bottom so the descenders stay inside.
    this.textBaseline = (this.rects[2].height() + (this.rects[3].height() - this.rects[2].height()) / 2 - ((Paint.FontMetricsInt)fontMetrics).bottom);

    // A new cache is made only when none exists or its size differs from bounds; a same-size
    // bitmap is reused.
    if (this.cacheBitmap == null)
      this.cacheBitmap = Bitmap.createBitmap((int)this.bounds.width(), (int)this.bounds.height(), Bitmap.Config.ARGB_8888);
    else if ((this.cacheBitmap.getWidth() != this.bounds.width()) || (this.cacheBitmap.getHeight() != this.bounds.height()))
      this.cacheBitmap = Bitmap.createBitmap((int)this.bounds.width(), (int)this.bounds.height(), Bitmap.Config.ARGB_8888);

    this.sourceBounds.set(0, 0, (int)this.bounds.width(), (int)this.bounds.height());
  }

  // rects: 0 avatar target, 1 gift target, 2 text, 3 background, 4 name, 5 gift source, 6 avatar source
  @Override
  protected void initRects(BaseDanmaku danmaku)
  {
    // Only rects[0] and rects[1] get fixed sizes here; the others are filled by loadResources and
    // measure.
    this.rects = new Rect[7];

    this.rects[0] = new Rect();
    this.rects[1] = new Rect();
    this.rects[2] = new Rect();
    this.rects[3] = new Rect();
    this.rects[5] = new Rect();
    this.rects[6] = new Rect();
    this.rects[4] = new Rect();

    // The gift target is 80 x 45 dp, the full item height, which is why drawItem returns to y 0
    // before drawing it; the avatar target is 24 x 24 dp.
    this.rects[1].set(0, 0, DensityUtil.dp2px(80.0F), DensityUtil.dp2px(45.0F));
    this.rects[0].set(0, 0, DensityUtil.dp2px(24.0F), DensityUtil.dp2px(24.0F));
  }

  @Override
  public String toString()
  {
    return getDanmaku() == null ? "null" : getDanmaku().getText();
  }
}
