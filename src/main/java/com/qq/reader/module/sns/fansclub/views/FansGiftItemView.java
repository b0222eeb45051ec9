/*
 * Inflates one fans-club gift row and fills it from a gift's JSON, which GiftActivityItem parses.
 * bindData must run before a tap does anything, because it installs the click listener. That
 * listener opens the gift's detail page with the book id and gift id parsed during that same bind.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.GiftActivityItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/** One gift of a fans club (picture, name, price in fans value); a tap opens its detail. */
public class FansGiftItemView extends LinearLayout {
    private final ImageView mPic;
    private final TextView mName;
    private final TextView mValue;

    public FansGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's children children of this LinearLayout, which
        // is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.fans_gift_item_view, this, true);
        mPic = (ImageView) findViewById(R.id.fans_gift_pic);
        mName = (TextView) findViewById(R.id.fans_gift_name);
        mValue = (TextView) findViewById(R.id.fans_gift_value);
    }

    /** Shows the gift; false (nothing to show) for none. */
    public boolean bindData(BaseCard card, JSONObject json, final EventListener listener) {
        // A null json changes nothing, so any earlier name, picture and click listener stay in
        // place.
        if (json == null) {
            return false;
        }
        final GiftActivityItem gift = new GiftActivityItem();
        gift.parseData(json);
        mName.setText(gift.giftName);
        // The parsed fans value fills the placeholder of the fans_gift_value string.
        mValue.setText(getResources().getString(R.string.fans_gift_value, gift.fansValue));
        ImageLoader.getInstance(getContext()).displayImage(gift.outPicUrl, mPic);
        // Each bind replaces the previous click listener, so a tap always opens the gift bound
        // last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an EventListener there is no activity to start from, so the tap does
                // nothing. Both ids are passed as text, and the last three arguments are always 0,
                // null and null.
                if (listener != null) {
                    JumpUtil.openGiftDetail(listener.getFromActivity(), String.valueOf(gift.bookId),
                            String.valueOf(gift.giftId), gift.giftName, 0, null, null);
                }
            }
        });
        return true;
    }
}
