/*
 * Shows six discount packages in two columns of three. parseData maps the "packageList" array with
 * Gson and keeps the gift type. attachView binds the first three packages to the left group's
 * views and the next three to the right group's, then logs an exposure event. The card counts as
 * usable only when at least six packages arrive.
 */
package com.qq.reader.module.comic.card;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.column.ComicDiscountBean;
import com.qq.reader.module.comic.views.ComicDiscountView;
import com.ixlefen.fangtang.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponBoutiqueCard extends BaseCard {

    private Gson mGson = new Gson();

    /**
     * Copy-on-write list that is cleared and refilled on each parse of a non-empty array.
     */
    private List<ComicDiscountBean> mDiscountBeanList = new CopyOnWriteArrayList<>();
    private int gType;
    public ComicCouponBoutiqueCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_coupon_boutique_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if(jSONObject == null) return false;
        JSONArray array = jSONObject.optJSONArray("packageList");
        if (array == null || array.length() == 0) {
            return false;
        }
        gType = jSONObject.optInt("giftType");
        // Cleared only after the array is known to be non-empty, so a missing or empty array
        // leaves the earlier packages in place.
        mDiscountBeanList.clear();
        List<ComicDiscountBean> subList = mGson.fromJson(array.toString(),new TypeToken<List<ComicDiscountBean>>() {
        }.getType());
        mDiscountBeanList.addAll(subList);
        return mDiscountBeanList.size() >= 6;
    }

    @Override
    public void attachView() {

        View rootView = getRootView();
        if(rootView == null) return;
        LinearLayout leftGroup = (LinearLayout) ViewUtils.findView(rootView,R.id.discount_group1);
        LinearLayout rightGroup = (LinearLayout) ViewUtils.findView(rootView,R.id.discount_group2);

        if(mDiscountBeanList.size() >= 6){
            ComicDiscountBean discountBean = null;
            ComicDiscountView itemLayout = null;
            for (int i = 0; i < leftGroup.getChildCount();i++ ){
                itemLayout  = (ComicDiscountView) leftGroup.getChildAt(i);
                // Children past the third are bound with a null package. The right group reads
                // list indexes 3 to 5.
                discountBean = i < 3 ? mDiscountBeanList.get(i):null;
                itemLayout.bindData(this,discountBean,gType);
            }
            for (int i = 0; i < rightGroup.getChildCount();i++ ){
                itemLayout  = (ComicDiscountView) rightGroup.getChildAt(i);
                discountBean = i < 3 ? mDiscountBeanList.get(i+3):null;
                itemLayout.bindData(this,discountBean,gType);
            }
        }
        //上报曝光
        RDM.stat("event_Z542",null, ReaderApplication.getApplicationImp());

    }
}
