/*
 * Binds an AdItem into a simple card of title, description and cover. bind sets the text, loads
 * the cover over a transparent background, applies the theme and calls model.onBind(). onTouch
 * shades the card's layout background from themeColor while a press or move is in progress.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.item.AdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.ixlefen.fangtang.R;

public class SimpleCardViewHolder extends BaseEndpageViewHolder
{
  LinearLayout card;
  TextView cardTitle;
  ImageView cover;
  TextView desc;
  /**
   * Null until bind; nothing in this class reads it before bind sets it.
   */
  AdItem model;

  public SimpleCardViewHolder(Context context, View view, EndPageAdapter.OnItemClickListener listener)
  {
    super(context, view, listener);
    this.card = ((LinearLayout)view.findViewById(R.id.card_ll));
    this.cardTitle = ((TextView)view.findViewById(R.id.cardTitle_tv));
    this.cover = ((ImageView)view.findViewById(R.id.cover_iv));
    this.desc = ((TextView)view.findViewById(R.id.desc_tv));
  }

  @Override
  public void applyTheme(int color)
  {
    this.themeColor = color;
    int i = ColorUtil.withAlpha(color, 0.5F);
    // The card_ll background must be a GradientDrawable or this cast throws; it is changed in
    // place, and onTouch later changes the same object.
    GradientDrawable background = (GradientDrawable)this.card.getBackground();
    background.setColor(ColorUtil.withAlpha(color, 0.04F));
    background.setCornerRadius(DensityUtil.dpToPx(4.0F));
    this.cardTitle.setTextColor(color);
    this.desc.setTextColor(i);
  }

  @Override
  public void bind(EndPageItem item)
  {
    super.bind(item);
    // Binding an item that is not an AdItem throws ClassCastException here; the factory builds
    // this holder for view types 0 and 1.
    this.model = ((AdItem)item);
    this.cardTitle.setText(item.getCardTitle());
    this.desc.setText(item.getDesc());
    ImageLoader.getInstance(this.model.getContext()).displayImage(this.model.getCoverUrl(), this.cover);
    // Unlike the other holders, applyTheme here leaves the cover alone, so this transparent color
    // replaces the base bind's 0.96F tint and stays.
    this.cover.setBackgroundColor(Color.parseColor("#00000000"));
    applyTheme(item.getThemeColor());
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
    // Returning false lets the root view's own handling go on and deliver the click to onClick.
    return false;
  }
}
