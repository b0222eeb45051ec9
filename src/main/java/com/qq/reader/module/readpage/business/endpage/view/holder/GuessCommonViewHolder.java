/*
 * Binds a BookItem into one cell of a side-by-side book row. bind fills title, description and
 * badge. applyTheme then builds a fresh background whose rounded corners depend on whether the
 * item is left or right, and bind finishes by loading the cover and setting the outer padding.
 * Touches get no visual feedback here, since onTouch only returns false.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.item.BookItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.ixlefen.fangtang.R;

public class GuessCommonViewHolder extends BaseEndpageViewHolder
{
  private RelativeLayout container;
  private TextView cardTitle;
  private ImageView cover;
  private ImageView coverTag;
  private TextView desc;
  /**
   * Null until bind; applyTheme reads it, so applyTheme must not run before bind.
   */
  BookItem model;
  private TextView percent;
  private TextView title;

  public GuessCommonViewHolder(Context context, View view, EndPageAdapter.OnItemClickListener listener)
  {
    super(context, view, listener);
    this.container = ((RelativeLayout)view.findViewById(R.id.container_rl));
    this.cardTitle = ((TextView)view.findViewById(R.id.cardTitle_tv));
    this.title = ((TextView)view.findViewById(R.id.title_tv));
    this.cover = ((ImageView)view.findViewById(R.id.cover_iv));
    this.coverTag = ((ImageView)view.findViewById(R.id.cover_tag_iv));
    this.desc = ((TextView)view.findViewById(R.id.desc_tv));
    this.percent = ((TextView)view.findViewById(R.id.percent_tv));
  }

  @Override
  public void applyTheme(int color)
  {
    this.themeColor = color;
    int i = ColorUtil.withAlpha(color, 0.5F);
    // A new drawable on each call means nothing is shared with the layout's background or with
    // other cells.
    GradientDrawable background = new GradientDrawable();
    background.setColor(ColorUtil.withAlpha(color, 0.04F));
    // Round only the outer corners: left item on the left, right item on the right
    if (this.model.isLeft())
      background.setCornerRadii(new float[] { DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F), 0.0F, 0.0F, 0.0F, 0.0F, DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F) });
    else if (this.model.isRight())
      background.setCornerRadii(new float[] { 0.0F, 0.0F, DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F), 0.0F, 0.0F });
    else
      background.setCornerRadii(new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F });
    this.container.setBackground(background);
    this.cardTitle.setTextColor(color);
    this.title.setTextColor(color);
    this.desc.setTextColor(i);
    this.percent.setTextColor(i);
    // This overwrites the cover color set by the base bind with the 0.1F variant.
    this.cover.setBackgroundColor(ColorUtil.withAlpha(color, 0.1F));
  }

  @Override
  public void bind(EndPageItem item)
  {
    super.bind(item);
    // Binding an item that is not a BookItem throws ClassCastException here.
    this.model = ((BookItem)item);
    this.cardTitle.setText(this.model.getCardTitle());
    // INVISIBLE still takes up its space. Only a left item with isShowCardTitle turns it
    // VISIBLE below.
    this.cardTitle.setVisibility(View.INVISIBLE);
    this.desc.setText(this.model.getDesc());
    this.title.setText(this.model.getTitle());
    // Badge shown on the cover
    switch (this.model.getTagType())
    {
    // A tag type outside 0 to 5 changes nothing, so the
    // badge from the previous binding stays.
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
    applyTheme(this.model.getThemeColor());
    ImageLoader.getInstance(this.model.getContext()).displayImage(this.model.getCoverUrl(), this.cover);
    // Padding is reset first because holders are recycled; without this a right cell could keep
    // the 20dp left padding of an item it showed before.
    this.rootView.setPadding(0, 0, 0, 0);
    if (this.model.isLeft())
    {
      this.rootView.setPadding(DensityUtil.dpToPx(20.0F), 0, 0, 0);
      if (this.model.isShowCardTitle())
        this.cardTitle.setVisibility(View.VISIBLE);
    }
    else if (this.model.isRight())
    {
      this.rootView.setPadding(0, 0, DensityUtil.dpToPx(20.0F), 0);
    }
    this.model.onBind();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Returning false lets the root view's own handling deliver the click to onClick.
    return false;
  }
}
