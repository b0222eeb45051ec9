/*
 * Static header card. parseData accepts any input, including null, and attachView sets a fixed
 * drawable on the header image whenever the root view exists.
 */
package com.qq.reader.module.comic.card;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicCouponHeaderCard extends BaseCard {
    public ComicCouponHeaderCard(NativePage page, String CardName) {
        super(page, CardName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_coupon_header_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Always true, so the card needs no field from the response.
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        if (rootView != null) {
            ImageView tagImg = (ImageView) ViewUtils.findView(rootView, R.id.header_img);
            tagImg.setImageResource(R.drawable.comic_coupon_header);
        }
    }
}
