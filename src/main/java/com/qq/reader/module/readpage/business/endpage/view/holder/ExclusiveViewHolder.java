/*
 * Binds an EndPageBookAdItem into a themed card showing cover, badge, title, author, description
 * and either a price row or up to three tags. bind fills text, badge and price or tags from the
 * model, then calls applyTheme with the item's theme color and finally model.onBind(). applyTheme
 * reads the model, so it depends on bind having set it. The card background drawable taken from
 * the layout is recolored by applyTheme and again by onTouch, which shades it from themeColor
 * during a press.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageBookAdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.ixlefen.fangtang.R;

public class ExclusiveViewHolder extends BaseEndpageViewHolder
{
  RelativeLayout card;
  TextView cardTitle;
  ImageView cover;
  ImageView coverTag;
  TextView desc;
  TextView discountPrice;
  TextView originalPrice;
  /**
   * Stays null until the first bind; applyTheme dereferences it.
   */
  EndPageBookAdItem model = null;
  TextView author;
  TextView tag1;
  TextView tag2;
  TextView tag3;
  TextView title;
  LinearLayout priceLayout;
  LinearLayout tagLayout;
  ImageView quotes;

  public ExclusiveViewHolder(Context context, View view, EndPageAdapter.OnItemClickListener listener)
  {
    super(context, view, listener);
    this.card = ((RelativeLayout)view.findViewById(R.id.card_rl));
    this.cardTitle = ((TextView)view.findViewById(R.id.cardTitle_tv));
    // cover_iv is the same view the base class holds as coverView, so base bind and applyTheme
    // both set its background, and applyTheme's 0.1F color wins because it runs last.
    this.cover = ((ImageView)view.findViewById(R.id.cover_iv));
    this.quotes = ((ImageView)view.findViewById(R.id.quotes_iv));
    this.coverTag = ((ImageView)view.findViewById(R.id.cover_tag_iv));
    this.desc = ((TextView)view.findViewById(R.id.desc_tv));
    this.title = ((TextView)view.findViewById(R.id.title_tv));
    this.author = ((TextView)view.findViewById(R.id.author_tv));
    this.priceLayout = ((LinearLayout)view.findViewById(R.id.price_ll));
    this.tagLayout = ((LinearLayout)view.findViewById(R.id.tag_ll));
    this.tag1 = ((TextView)view.findViewById(R.id.tag1_tv));
    this.tag2 = ((TextView)view.findViewById(R.id.tag2_tv));
    this.tag3 = ((TextView)view.findViewById(R.id.tag3_tv));
    this.discountPrice = ((TextView)view.findViewById(R.id.discount_price_tv));
    this.originalPrice = ((TextView)view.findViewById(R.id.original_price_tv));
  }

  @Override
  public void applyTheme(int color)
  {
    this.themeColor = color;
    int i = ColorUtil.withAlpha(color, 0.5F);
    // The layout's card background must be a GradientDrawable or this cast throws; it is modified
    // in place rather than replaced, so onTouch recolors the same object.
    GradientDrawable background = (GradientDrawable)this.card.getBackground();
    background.setColor(ColorUtil.withAlpha(color, 0.04F));
    background.setCornerRadius(DensityUtil.dpToPx(4.0F));
    this.cardTitle.setTextColor(color);
    this.desc.setTextColor(i);
    this.title.setTextColor(color);
    this.author.setTextColor(i);
    this.tag1.setTextColor(i);
    this.tag2.setTextColor(i);
    this.tag3.setTextColor(i);
    this.originalPrice.setTextColor(i);
    // Tag strokes are only set when tags are shown; in price mode the tag row is GONE.
    if (!this.model.isShowPrice())
    {
      ((GradientDrawable)this.tag1.getBackground()).setStroke(1, i);
      ((GradientDrawable)this.tag2.getBackground()).setStroke(1, i);
      ((GradientDrawable)this.tag3.getBackground()).setStroke(1, i);
    }
    // tintDrawable wraps and mutates the quotes drawable so the tint applies to this copy only.
    Drawable drawable = this.context.getResources().getDrawable(R.drawable.quotes_day);
    drawable = tintDrawable(drawable, ColorStateList.valueOf(color));
    this.quotes.setImageDrawable(drawable);
    this.cover.setBackgroundColor(ColorUtil.withAlpha(color, 0.1F));
  }

  @Override
  public void bind(EndPageItem item)
  {
    super.bind(item);
    // Binding an item that is not an EndPageBookAdItem throws ClassCastException here.
    this.model = ((EndPageBookAdItem)item);
    this.cardTitle.setText(this.model.getCardTitle());
    this.desc.setText(this.model.getDesc());
    this.title.setText(this.model.getTitle());
    this.author.setText(this.model.getAuthor());
    ImageLoader.getInstance(this.model.getContext()).displayImage(this.model.getCoverUrl(), this.cover);
    // Badge shown on the cover
    switch (this.model.getTagType())
    {
    // Any tag type outside 0 to 5 leaves the previous binding's badge
    // unchanged.
    case 0:
      this.coverTag.setVisibility(View.GONE);
      break;
    case 1:
      this.coverTag.setVisibility(View.VISIBLE);
      this.coverTag.setBackgroundResource(R.drawable.sameauthor_tag_endpage);
      break;
    case 2:
      this.coverTag.setVisibility(View.VISIBLE);
      this.coverTag.setBackgroundResource(R.drawable.detail_status_bg_free);
      break;
    case 3:
      this.coverTag.setVisibility(View.VISIBLE);
      this.coverTag.setBackgroundResource(R.drawable.detail_status_bg_limit_free);
      break;
    case 4:
      this.coverTag.setVisibility(View.VISIBLE);
      this.coverTag.setBackgroundResource(R.drawable.detail_status_bg_month_free);
      break;
    case 5:
      this.coverTag.setVisibility(View.VISIBLE);
      this.coverTag.setBackgroundResource(R.drawable.detail_status_bg_discount);
      break;
    default:
      break;
    }
    if (this.model.isShowPrice())
    {
      this.priceLayout.setVisibility(View.VISIBLE);
      this.tagLayout.setVisibility(View.GONE);
      // Branch order sets precedence: a discount of 0 shows 限免 even when isShowDiscountPrice is
      // true, and the computed 限时…折 label is used only when neither holds and the discount type
      // equals the string "1". equals is called on getDiscountType(), so a null type throws here.
      if (this.model.getDiscount() == 0)
      {
        this.discountPrice.setText("限免");
      }
      else if (this.model.isShowDiscountPrice())
      {
        this.discountPrice.setText(this.model.getDiscountPrice());
      }
      else if (this.model.getDiscountType().equals("1"))
      {
        // A whole f above 1 is printed without its fraction, so 80 shows as 8. Any other f is
        // printed as is, for example 8.5 or 0.5.
        float f = this.model.getDiscount() / 10.0F;
        if (f > 1.0F && f == (int) f)
          this.discountPrice.setText("限时" + Integer.toString((int)f) + "折");
        else
          this.discountPrice.setText("限时" + Float.toString(f) + "折");
      }
      else
      {
        this.discountPrice.setText("");
      }
      // If none of the branches above matched, discountPrice is left empty.
      this.originalPrice.setText(this.model.getOriginalPrice());
      // Strike through the original price
      this.originalPrice.getPaint().setFlags(16);
      this.originalPrice.getPaint().setAntiAlias(true);
    }
    else
    {
      this.priceLayout.setVisibility(View.GONE);
      this.tagLayout.setVisibility(View.VISIBLE);
      // An empty tag becomes GONE. A non-empty tag gets its text and is made VISIBLE again.
      if (TextUtils.isEmpty(this.model.getTag1()))
        this.tag1.setVisibility(View.GONE);
      else
      {
        this.tag1.setVisibility(View.VISIBLE);
        this.tag1.setText(this.model.getTag1());
      }
      if (TextUtils.isEmpty(this.model.getTag2()))
        this.tag2.setVisibility(View.GONE);
      else
      {
        this.tag2.setVisibility(View.VISIBLE);
        this.tag2.setText(this.model.getTag2());
      }
      if (TextUtils.isEmpty(this.model.getTag3()))
        this.tag3.setVisibility(View.GONE);
      else
      {
        this.tag3.setVisibility(View.VISIBLE);
        this.tag3.setText(this.model.getTag3());
      }
    }
    // Theming runs after the price or tag choice because applyTheme checks isShowPrice to decide
    // on tag strokes; it also overwrites the cover background set by the base bind.
    applyTheme(item.getThemeColor());
    // onBind runs once per bind, after every view is filled and themed.
    this.model.onBind();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Darken the card while pressed or moved, restore it on cancel
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      GradientDrawable background = (GradientDrawable)this.card.getBackground();
      background.setColor(ColorUtil.withAlpha(this.themeColor, 0.02F));
      background.setCornerRadius(DensityUtil.dpToPx(4.0F));
    }
    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      GradientDrawable background = (GradientDrawable)this.card.getBackground();
      background.setColor(ColorUtil.withAlpha(this.themeColor, 0.04F));
      background.setCornerRadius(DensityUtil.dpToPx(4.0F));
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE)
    {
      GradientDrawable background = (GradientDrawable)this.card.getBackground();
      background.setColor(ColorUtil.withAlpha(this.themeColor, 0.02F));
      background.setCornerRadius(DensityUtil.dpToPx(4.0F));
    }
    // Returning false leaves the event unconsumed, so the root view's own touch handling still
    // runs and delivers the click to onClick.
    return false;
  }

  private Drawable tintDrawable(Drawable drawable, ColorStateList tint)
  {
    // mutate() gives the wrapped drawable its own state, so the tint does not reach other
    // drawables loaded from quotes_day.
    Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
    DrawableCompat.setTintList(wrapped, tint);
    return wrapped;
  }
}
