/*
 * Binds a NextBookItem into a themed header card: cover with badge, title, author, description and
 * either a price row or up to three tags. bind fills the views, then calls applyTheme with the
 * item's theme color and then model.onBind(). applyTheme reads the model, so it needs bind to have
 * run first. applyTheme replaces the card background with a new rounded GradientDrawable, and
 * onTouch recolors that drawable while a press is down.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.NextBookItem;
import com.ixlefen.fangtang.R;

public class GuessHeaderViewHolder extends BaseEndpageViewHolder
{
  RelativeLayout card;
  TextView cardTitle;
  ImageView cover;
  ImageView coverTag;
  TextView desc;
  TextView discountPrice;
  TextView originalPrice;
  /**
   * Holds the same view as the inherited rootView.
   */
  View root;
  TextView author;
  /**
   * Null until the first bind.
   */
  NextBookItem model;
  TextView tag1;
  TextView tag2;
  TextView tag3;
  TextView title;
  LinearLayout priceLayout;
  LinearLayout tagLayout;
  ImageView quotes;

  public GuessHeaderViewHolder(Context context, View view, EndPageAdapter.OnItemClickListener listener)
  {
    super(context, view, listener);
    this.root = view;
    this.cardTitle = ((TextView)view.findViewById(R.id.cardTitle_tv));
    this.card = ((RelativeLayout)view.findViewById(R.id.card_rl));
    // cover_iv is also the base class's coverView, so three writes reach its background in one
    // bind: the base 0.96F color, the transparent color set in bind, and applyTheme's 0.1F color,
    // which is the one left in place.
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
    this.cardTitle.setTextColor(color);
    this.desc.setTextColor(i);
    this.title.setTextColor(color);
    this.author.setTextColor(i);
    this.tag1.setTextColor(i);
    this.tag2.setTextColor(i);
    this.tag3.setTextColor(i);
    this.originalPrice.setTextColor(i);
    // Tag strokes are only drawn when the tag row is shown; in price mode it is GONE. The tag
    // backgrounds must be GradientDrawables or these casts throw.
    if (!this.model.isShowPrice())
    {
      ((GradientDrawable)this.tag1.getBackground()).setStroke(1, i);
      ((GradientDrawable)this.tag2.getBackground()).setStroke(1, i);
      ((GradientDrawable)this.tag3.getBackground()).setStroke(1, i);
    }
    Drawable drawable = this.context.getResources().getDrawable(R.drawable.quotes_day);
    drawable = tintDrawable(drawable, ColorStateList.valueOf(color));
    this.quotes.setImageDrawable(drawable);
    this.cover.setBackgroundColor(ColorUtil.withAlpha(color, 0.1F));
    // A new drawable on each call replaces the layout's card background, so onTouch, which casts
    // card.getBackground(), recolors this one and the layout's own drawable is not changed.
    drawable = new GradientDrawable();
    ((GradientDrawable)drawable).setColor(ColorUtil.withAlpha(color, 0.04F));
    ((GradientDrawable)drawable).setCornerRadius(DensityUtil.dpToPx(4.0F));
    this.card.setBackground(drawable);
  }

  @Override
  public void bind(EndPageItem item)
  {
    super.bind(item);
    // Binding an item that is not a NextBookItem throws ClassCastException here.
    this.model = ((NextBookItem)item);
    this.cardTitle.setText(this.model.getCardTitle());
    this.desc.setText(this.model.getDesc());
    this.title.setText(this.model.getTitle());
    this.author.setText(this.model.getAuthor());
    // Badge shown on the cover
    switch (this.model.getTagType())
    {
    // Any tag type outside 0 to 5 keeps the previous badge.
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
    ImageLoader.getInstance(this.model.getContext()).displayImage(this.model.getCoverUrl(), this.cover);
    // Cleared to transparent here, then recolored by applyTheme at the end of bind.
    this.cover.setBackgroundColor(Color.parseColor("#00000000"));
    if (this.model.isShowPrice())
    {
      this.priceLayout.setVisibility(View.VISIBLE);
      this.tagLayout.setVisibility(View.GONE);
      // Precedence: 0 gives 限免 regardless of isShowDiscountPrice, the supplied discount price
      // string comes next, and the computed 限时…折 label is used only when the discount type equals
      // the string "1". equals is called on getDiscountType(), so a null type throws.
      if (this.model.getDiscount() == 0.0F)
      {
        this.discountPrice.setText("限免");
      }
      else if (this.model.isShowDiscountPrice())
      {
        this.discountPrice.setText(this.model.getDiscountPrice());
      }
      else if (this.model.getDiscountType().equals("1"))
      {
        // Dividing by 10.0F keeps the fraction. For 80, f is 8, a whole number above 1, so (int)
        // prints 8. For 85 or 5, f prints as is: 8.5 or 0.5.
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
      // If no branch above matched, discountPrice is cleared.
      this.originalPrice.setText(this.model.getOriginalPrice());
      // Strike through the original price
      this.originalPrice.getPaint().setFlags(16);
      this.originalPrice.getPaint().setAntiAlias(true);
    }
    else
    {
      this.priceLayout.setVisibility(View.GONE);
      this.tagLayout.setVisibility(View.VISIBLE);
      // A non-empty tag is made visible and gets its text.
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
    // applyTheme comes after the price or tag choice because it checks isShowPrice, and after the
    // cover was cleared, so its 0.1F cover color is what remains.
    applyTheme(item.getThemeColor());
    // onBind runs once per bind, after every view is filled and themed.
    this.model.onBind();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Darken the card while pressed, restore it on cancel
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
    // Returning false leaves the event unconsumed, so the root view still delivers the click to
    // onClick. Only DOWN and CANCEL are matched here, so a MOVE does not change the shade.
    return false;
  }

  private Drawable tintDrawable(Drawable drawable, ColorStateList tint)
  {
    // mutate() detaches the wrapped drawable's state so the tint stays on this copy of quotes_day.
    Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
    DrawableCompat.setTintList(wrapped, tint);
    return wrapped;
  }
}
