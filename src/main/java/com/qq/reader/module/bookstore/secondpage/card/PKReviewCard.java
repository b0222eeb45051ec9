/*
 * Shows a review count and opens the inherited mMoreQUrl when any part of the card is tapped.
 * parseData reads the count after the base parse, and the card is kept only when that count is
 * positive.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class PKReviewCard extends SecondPageBaseCard {
    public PKReviewCard(NativePage nativePage, String cardRootId) {
        super(nativePage,cardRootId);
    }


    private int pkcounts = 0;

    /**
     * 点评的总数
     */
    public static final String PKCOUNTS = "pkcnt";

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_pkreview_card;
    }

    @Override
    public void attachView() {
        TextView mReviewCountView = ViewUtils.findView(getRootView(), R.id.pkreview_nums);
        // The count is formatted into a string resource. It is always above 0 here, because
        // parseData rejects a zero count.
        mReviewCountView.setText(ReaderApplication.getApplicationImp().getString(R.string.secondpage_card_pkreview_nums, pkcounts));
        // The whole root view is the click target, not a child view.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The click stat, at position -1, is encoded and appended to the jump URL.
                    StatParams params = statItemClick("jump", null, -1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            StatUtil.withJumpPagePath(mMoreQUrl, params.encode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDis = System.currentTimeMillis();
        statColumnExposure();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        pkcounts = json.optInt(PKCOUNTS);
        // A missing or zero pkcnt makes the card reject its data, so no empty counter is shown.
        return pkcounts > 0;
    }
}
