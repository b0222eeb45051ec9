/*
 * Base RecyclerView holder for the end-page list. The constructor looks up the shared desc_tv and
 * cover_iv views and registers the holder as click and touch listener on the root view. bind
 * stores the item and tints the cover, and a click reports the adapter position and stored item to
 * the listener. Subclasses override applyTheme and bind and must supply onTouch.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.ixlefen.fangtang.R;

public abstract class BaseEndpageViewHolder extends RecyclerView.ViewHolder
  implements View.OnClickListener, View.OnTouchListener
{
  private EndPageAdapter.OnItemClickListener listener;
  private EndPageItem item;
  protected TextView descView;
  protected ImageView coverView;
  public Context context;
  protected View rootView;
  public int themeColor;

  /**
   * findViewById gives null when the inflated layout lacks desc_tv or cover_iv, and bind would
   * then fail on coverView.
   */
  public BaseEndpageViewHolder(Context context, View view, EndPageAdapter.OnItemClickListener listener)
  {
    super(view);
    this.rootView = view;
    this.context = context;
    this.descView = ((TextView)this.rootView.findViewById(R.id.desc_tv));
    this.coverView = ((ImageView)this.rootView.findViewById(R.id.cover_iv));
    this.listener = listener;
    this.rootView.setOnClickListener(this);
    this.rootView.setOnTouchListener(this);
  }

  public void applyTheme(int color)
  {
  }

  public void bind(EndPageItem item)
  {
    this.item = item;
    this.coverView.setBackgroundColor(ColorUtil.withAlpha(item.getThemeColor(), 0.96F));
  }

  @Override
  public void onClick(View v)
  {
    // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder has no position in
    // the adapter; the item is null if no bind has run yet.
    this.listener.onItemClick(v, getAdapterPosition(), this.item);
  }
}
