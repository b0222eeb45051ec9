/*
 * Renders a single entrance card from a JSON object holding a title, a book count and a jump URL.
 * parseData fills the three fields, then attachView binds them to the layout, makes the content
 * area record a click stat and open the URL with the stat parameters attached, and finally reports
 * exposure stats. attachView reads the parsed fields, so parseData has to run first.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class EntranceOneCard extends SecondPageBaseCard {
    /**
     * 完结精品的卡片:入口
     */
    public EntranceOneCard(NativePage nativePage, String cardRootId) {
        super(nativePage, cardRootId);
    }


    /**
     * 存放已完结的书籍数量
     */
    private int finishCount = 0;
    /**
     * title
     */
    public static final String ENTRANCE_TITLE = "title";

    /**
     * 具体title
     */
    private String mEntranceTitle = "";
    /**
     * 入口跳转
     */
    private String entranceQUrl = "";

    @Override
    public int getResLayoutId() {
        return R.layout.finish_book_classify_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // Missing keys fall back to 0 and the empty string, so the card still renders, for example
        // as "共0册" with no title text.
        finishCount = json.optInt("finishCount", 0);
        mEntranceTitle = json.optString(ENTRANCE_TITLE, "");
        entranceQUrl = json.optString("qurl", "");
        // The data is always accepted; no field is required for the card to show.
        return true;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        TextView title = ViewUtils.findView(getRootView(), R.id.tv_title);
        TextView finishCountView = ViewUtils.findView(getRootView(), R.id.tv_count);
        title.setText(mEntranceTitle);
        finishCountView.setText("共" + finishCount + "册");
        View view = ViewUtils.findView(getRootView(), R.id.ll_content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Position -1 marks this card's single jump item, the same position that
                    // exposureStatics reports.
                    StatParams params = statItemClick("jump", null, -1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            StatUtil.withJumpPagePath(entranceQUrl, params.encode()));
                } catch (Exception e) {
                    // A failed jump is only logged, so the tap has no other visible effect.
                    Logger.e("Error", e.getMessage());
                }

            }
        });
        exposureStatics();
    }

    private void exposureStatics() {
        statColumnExposure();
        statItemExposure("jump", null, -1);
    }

}
