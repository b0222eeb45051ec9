/*
 * Maps end-page item classes to view-type numbers and builds a holder for each number by inflating
 * its layout into the parent without attaching it. The numbers returned by the getViewType
 * overloads are the same ones createViewHolder switches on, so the two must be changed together.
 */
package com.qq.reader.module.readpage.business.endpage.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.item.AdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.BookItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageBookAdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.NextBookItem;
import com.ixlefen.fangtang.R;

public class EndpageViewHolderFactory
{
  public BaseEndpageViewHolder createViewHolder(Context context, int viewType, LayoutInflater inflater, ViewGroup parent, EndPageAdapter.OnItemClickListener listener)
  {
    BaseEndpageViewHolder holder;
    // Types 0 and 1 both build a SimpleCardViewHolder and differ only in layout; any number
    // outside 0 to 4 returns null.
    switch (viewType)
    {
    case 0:
      holder = new SimpleCardViewHolder(context, inflater.inflate(R.layout.endpage_list_guess_header, parent, false), listener);
      break;
    case 1:
      holder = new SimpleCardViewHolder(context, inflater.inflate(R.layout.endpage_list_seckilling, parent, false), listener);
      break;
    case 2:
      holder = new GuessHeaderViewHolder(context, inflater.inflate(R.layout.endpage_list_guess_header, parent, false), listener);
      break;
    case 3:
      holder = new GuessCommonViewHolder(context, inflater.inflate(R.layout.endpage_list_guess_common, parent, false), listener);
      break;
    case 4:
      holder = new ExclusiveViewHolder(context, inflater.inflate(R.layout.endpage_list_exclusive, parent, false), listener);
      break;
    default:
      holder = null;
      break;
    }
    return holder;
  }

  public int getViewType(AdItem item)
  {
    return 1;
  }

  public int getViewType(BookItem item)
  {
    return 3;
  }

  public int getViewType(EndPageBookAdItem item)
  {
    return 4;
  }

  /**
   * Java picks among these overloads by the argument's declared type, not its runtime class, so an
   * item held in an EndPageItem variable gets 0 even when the object is an AdItem or one of the
   * other types above.
   */
  public int getViewType(EndPageItem item)
  {
    return 0;
  }

  public int getViewType(NextBookItem item)
  {
    return 2;
  }
}
