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
  /**
   * viewType must be one of the numbers returned by getViewType. Any other value returns null.
   */
  public BaseEndpageViewHolder createViewHolder(Context paramContext, int paramInt, LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, EndPageAdapter.OnItemClickListener paramOnItemClickListener)
  {
    BaseEndpageViewHolder holder;
    switch (paramInt)
    {
    case 0:
      // Types 0 and 2 inflate the same layout but use different holder classes.
      holder = new SimpleCardViewHolder(paramContext, paramLayoutInflater.inflate(R.layout.endpage_list_guess_header, paramViewGroup, false), paramOnItemClickListener);
      break;
    case 1:
      holder = new SimpleCardViewHolder(paramContext, paramLayoutInflater.inflate(R.layout.endpage_list_seckilling, paramViewGroup, false), paramOnItemClickListener);
      break;
    case 2:
      holder = new GuessHeaderViewHolder(paramContext, paramLayoutInflater.inflate(R.layout.endpage_list_guess_header, paramViewGroup, false), paramOnItemClickListener);
      break;
    case 3:
      holder = new GuessCommonViewHolder(paramContext, paramLayoutInflater.inflate(R.layout.endpage_list_guess_common, paramViewGroup, false), paramOnItemClickListener);
      break;
    case 4:
      holder = new ExclusiveViewHolder(paramContext, paramLayoutInflater.inflate(R.layout.endpage_list_exclusive, paramViewGroup, false), paramOnItemClickListener);
      break;
    default:
      holder = null;
      break;
    }
    return holder;
  }

  /**
   * The overload is chosen by the argument's compile-time type. An AdItem held as an EndPageItem
   * gets 0, not 1.
   */
  public int getViewType(AdItem paramAdItem)
  {
    return 1;
  }

  public int getViewType(BookItem paramBookItem)
  {
    return 3;
  }

  public int getViewType(EndPageBookAdItem paramEndPageBookAdItem)
  {
    return 4;
  }

  /**
   * The fallback overload for anything whose static type is only EndPageItem.
   */
  public int getViewType(EndPageItem paramEndPageItem)
  {
    return 0;
  }

  public int getViewType(NextBookItem paramNextBookItem)
  {
    return 2;
  }
}
