/*
 * Pinned find-page card that shows a book comment, reusing FindPageBookCommentCard for parsing and
 * binding. Parsing drops the card once an adinfo close time has passed. Binding hides the divider
 * and reports exposure event event_C302, and a click reports event_C303. Both events are tagged
 * with the origin that FindPageStat derives from cardType().
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.stat.FindPageStat;
import com.qq.reader.module.findpage.card.interfaces.FindPageTopCard;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发现页-置顶卡(书评)
 */
public class FindPageTopBookCommentCard extends FindPageBookCommentCard implements FindPageTopCard {

    /**
     * Forwards its arguments to the parent and fills the parent's two extra String parameters with
     * empty strings.
     */
    public FindPageTopBookCommentCard(NativePage nativePage, String cardId, int offset, int pageCount, int dataType, int index) {
        super(nativePage, cardId, offset, pageCount, "", dataType, "", index);
    }

    @Override
    protected boolean parseData(JSONObject jsonData) {
        if(null == jsonData) {
            return false;
        }

        // The expiry check applies only when an adinfo object is present; without one the card
        // always goes on to the parent's parsing.
        JSONObject jsonObject = jsonData.optJSONObject("adinfo");
        if(null != jsonObject) {
            long curTime = System.currentTimeMillis();
            // closeTime is read in seconds and scaled to milliseconds to match currentTimeMillis,
            // e.g. 100 becomes 100000. optLong gives 0 when the field is missing, so an adinfo
            // without closeTime always drops the card.
            long closeTime = jsonObject.optLong("closeTime") * 1000;
            if(curTime > closeTime) {
                return false;
            }
        }

        return super.parseData(jsonData);
    }

    @Override
    public boolean isShowTopTag() {
        return true;
    }

    @Override
    protected String getStatCommentType() {
        return "2";
    }

    @Override
    protected String getStatRecommendId() {
        return "";
    }

    /**
     * The divider is hidden after the parent has bound the view, so it stays hidden whatever the
     * parent set.
     */
    @Override
    public void attachView() {
        super.attachView();
        View divider = ViewUtils.findView(getRootView(), R.id.card_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        // Exposure is reported on every attachView call, so rebinding the same card reports it
        // again.
        doStatExposure();
    }

    @Override
    protected void onClickState() {
        // The parent's click handling runs first, then the click is reported with the same origin
        // as the exposure.
        super.onClickState();
        // 点击数据收集
        Map<String, String> params = new HashMap<>();
        params.put("origin", FindPageStat.getOrigin(cardType()));
        RDM.stat("event_C303", params, ReaderApplication.getApplicationImp());
    }

    private void doStatExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", FindPageStat.getOrigin(cardType()));
        RDM.stat("event_C302", params, ReaderApplication.getApplicationImp());
    }

    public int cardType() {
        return 14;
    }
}
