/*
 * Shows one gift as a row in the fans gift list. parseData stores a GiftActivityItem, and
 * attachView binds the cover, name, price, exchange count and exclusive tag from it. It also sets
 * a submit button whose label and enabled state follow item.status. Tapping the cover opens the
 * gift detail page and records a stat event. Tapping the button does not perform the exchange
 * itself; it hands a Bundle describing the request to the card's event listener through
 * doFunction. bid comes from setBid and is read only when a click happens.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.GiftActivityItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class FansGiftListItemCard extends BaseCard
{
    private GiftActivityItem item;
    /**
     * Null unless setBid was called. It is forwarded both to the detail page and in the button's
     * Bundle.
     */
    private String bid;
    /**
     * Set once in the constructor and forwarded unchanged to JumpUtil.openGiftDetail.
     */
    private int mCtype;

    /**
     * The click listeners read this field at click time, so calling setBid after attachView still
     * affects later clicks.
     */
    public void setBid(String bid)
    {
        this.bid = bid;
    }

    public FansGiftListItemCard(NativePage nativePage, String evnetCode, int ctype)
    {
        super(nativePage, evnetCode);
        mCtype = ctype;
    }


    @Override
    public int getResLayoutId()
    {
        return R.layout.fans_gift_list_item_layout;
    }


    @Override
    protected boolean parseData(JSONObject json) throws Exception
    {
        // Returns true for any non-null json and false for null, which leaves the previous item in
        // place.
        boolean ret = false;
        if (null != json)
        {
            item = new GiftActivityItem();
            item.parseData(json);
            ret = true;
        }
        return ret;
    }


    @Override
    public void attachView()
    {
        if (null != item)
        {
            View root = getRootView();
            TextView textviewContent = ViewUtils.findView(root,
                    R.id.tv_name);
            TextView textviewPrice = ViewUtils.findView(root,
                    R.id.tv_price);
            TextView textviewUserCount = ViewUtils.findView(root,
                    R.id.tv_used_count);
            // 提交按钮
            TextView textviewSubmit = ViewUtils.findView(root,
                    R.id.tv_submit);
            // 封面
            ImageView imageviewCover = ViewUtils.findView(root,
                    R.id.img_cover);
            // 封面的蒙层，方便做按钮
            View viewCoverMask = ViewUtils.findView(root,
                    R.id.img_cover_mask);
            // 独家标签
            ImageView imageviewTag = ViewUtils.findView(root,
                    R.id.img_tag);

            View layoutInfo = ViewUtils.findView(root,
                    R.id.layout_info);

            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(item.outPicUrl, imageviewCover,
							ImageOptions.getInstance().getCoverOptions());


            // 封面响应
            viewCoverMask.setOnClickListener(new DebouncedClickListener()
            {

                @Override
                public void onDebouncedClick(View v)
                {
                    // Passes the gift id as a String together with the name, mCtype, a null
                    // argument and the literal "3".
                    JumpUtil.openGiftDetail(getEvnetListener()
                                    .getFromActivity(), bid,
                            String.valueOf(item.giftId), item.giftName,
                            mCtype, null, "3");
                    RDM.stat("event_Z244", null, ReaderApplication
                            .getApplicationImp());
                }


            });
            // 名称
            if (!TextUtils.isEmpty(item.giftName))
            {
                textviewContent.setText(item.giftName);
            }

            // 价格
            if (item.fansValue >= 0)
            {

                // Price rules match the detail card. For example, status 0 with fansValue 20 shows
                // "20" plus the fans_gift_unit string, 0 shows 免费, any other status shows 已兑换, and
                // a negative value leaves the text unchanged.
                if (item.status == 0)
                {
                    // 未兑换
                    if (item.fansValue > 0)
                        textviewPrice.setText(item.fansValue
                                + ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(R.string.fans_gift_unit));
                    else
                    {
                        textviewPrice.setText("免费");
                    }
                }
                else
                {
                    // 已兑换
                    textviewPrice.setText("已兑换");
                }
            }

            // 如果是默认的小铺，进行特殊处理
            if (ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName))
            {
                // Both branches set the visibility, so a row reused for a different gift does not
                // keep the hidden state left by the default gift.
                layoutInfo.setVisibility(View.GONE);
            }
            else
            {
                layoutInfo.setVisibility(View.VISIBLE);
            }

            // 兑换数
            if (item.exchangeNum > 0)
            {
                // A count of zero or less clears the text, so a reused row never shows a stale
                // count.
                textviewUserCount.setText(item.exchangeNum + "人兑换");
            }
            else
            {
                textviewUserCount.setText("");
            }
            // 按钮

            textviewSubmit.setEnabled(true);
            // Enabled is reset to true first, because only statuses 2 and 3 disable the button
            // below. The listener reads item.status when clicked. Status 0 also logs event_Z243
            // and sets the EXCHANGE type, and status 1 sets the USE type. Any other status still
            // sends the Bundle, carrying only the gift id and bid with no event type key.
            textviewSubmit.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    if (null != getEvnetListener() && null != item)
                    {
                        // 点击兑换按钮的打点
                        if(item.status == 0)
                        {
                            RDM.stat("event_Z243", null, ReaderApplication.getApplicationImp());
                        }

                        Bundle bl = new Bundle();
                        bl.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID", String.valueOf(item.giftId));
                        bl.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID", bid);

                        if (item.status == 0)
                        {
                            // 兑换
                            bl.putString(
                                    "FANS_GIFT_EXCHANGE_EVENT_TYPE",
                                    "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
                        }
                        else if (item.status == 1)
                        {
                            // 使用
                            bl.putString(
                                    "FANS_GIFT_EXCHANGE_EVENT_TYPE",
                                    "FANS_GIFT_EXCHANGE_EVENT_USE");
                        }
                        getEvnetListener().doFunction(bl);
                    }
                }
            });
            // Label mapping: 0 shows 兑换, 1 shows 使用, 2 shows 使用中 and is disabled, and 3 shows
            // 今天已兑换 and is disabled. Any other value keeps the previous label and leaves the
            // button enabled.
            if (item.status == 0)
            {
                textviewSubmit.setText("兑换");
            }
            else if (item.status == 1)
            {
                textviewSubmit.setText("使用");
            }
            else if (item.status == 2)
            {
                textviewSubmit.setText("使用中");
                textviewSubmit.setEnabled(false);
            }
            // 兑换了的
            else if (item.status == 3)
            {
                textviewSubmit.setText("今天已兑换");
                textviewSubmit.setEnabled(false);
            }

            // 独家标签
            imageviewTag.setVisibility(item.exclusive ? View.VISIBLE
                    : View.GONE);
        }
    }


}
