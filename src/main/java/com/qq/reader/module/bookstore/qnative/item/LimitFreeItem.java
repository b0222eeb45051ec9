/*
 * Parses one limited-free book offer and opens the book's detail on a tap. The card reads the
 * public fields after parseData has run; doClick needs a listener for its activity.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

/** A book that month-VIP members may claim for free for some days; a tap opens its detail. */
public class LimitFreeItem extends BaseItem {
    public long bid;
    public String bookName;
    public String desc;
    public String originPrice;
    public String limitFreeDays;
    /** 0 not claimed, 1 claimed. */
    public int obtainState;

    @Override
    public void parseData(JSONObject obj) {
        if (obj == null) {
            return;
        }
        bid = obj.optLong("bid");
        bookName = obj.optString("title");
        desc = obj.optString("intro");
        originPrice = obj.optString("originPrice");
        limitFreeDays = obj.optString("limitFreeDays");
        obtainState = obj.optInt("obtainState");
        // mAlg and mStatParamString are inherited; the tap passes mStatParamString on to the
        // detail screen.
        mAlg = obj.optString("alg");
    }

    @Override
    public void doClick(EventListener listener) {
        if (listener != null) {
            // The book id goes as a string; without a listener nothing happens.
            JumpUtil.openBookDetail(listener.getFromActivity(), String.valueOf(bid), mStatParamString, null, null);
        }
    }
}
