/*
 * Renders a fans-club gift card from a JSON block. parseData copies the usable fans value, the
 * more flag, the title, the help link and at most the first two entries of giftlist into fields.
 * attachView then binds only those stored fields into the inflated layout, so it depends on
 * parseData having run first. The title strip shows the fans value and opens the help link, and
 * the more button opens the full gift list. Each attachView pass reports event_Z239.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansGiftItemView;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansTaskGiftCard extends BaseCard {
    private int mCtype;
    private String helpqurl;
    private int fansusableValue;
    private int more;
    private String title;
    private boolean isEmpty;
    private JSONObject leftGift;
    private JSONObject rightGift;

    public FansTaskGiftCard(NativePage nativePage, String s,int ctype) {
        super(nativePage, s);
        mCtype = ctype;
    }

    public int getResLayoutId() {
        return R.layout.fansclub_task_gift_card_layout;
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so a block without a more
     * key hides the more button. Parsing never rejects data: it always returns true.
     */
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        fansusableValue = jSONObject.optInt("fansusable");
        more = jSONObject.optInt("more");
        title = jSONObject.optString("title");
        helpqurl = jSONObject.optString("helpqurl");
        JSONArray giftArray = jSONObject.optJSONArray("giftlist");
        // A null or empty giftlist marks the card empty. Otherwise the first entry becomes the
        // left gift and the second, if present, the right one, and any further entries are
        // ignored. Example: three gifts fill both slots, while one gift leaves rightGift null.
        if (giftArray != null && giftArray.length()>0) {
            isEmpty = false;
            leftGift = giftArray.optJSONObject(0);
            if (giftArray.length() >= 2) {
                rightGift = giftArray.optJSONObject(1);
            }else{
                rightGift = null;
            }
        } else {
            isEmpty = true;
        }
        return true;
    }

    public void attachView() {

        View rootView = getRootView();
        FansCardTitleView cardTitle = ViewUtils.findView(rootView, R.id.fans_title);
        FansGiftItemView leftItemView = ViewUtils.findView(rootView, R.id.fans_gift_left);
        FansGiftItemView rightItemView = ViewUtils.findView(rootView, R.id.fans_gift_right);
        CardMoreView cardMoreView = ViewUtils.findView(rootView, R.id.localstore_moreaction);
        View bottomDiv = ViewUtils.findView(rootView, R.id.localstore_adv_divider);
        View giftEntrance = ViewUtils.findView(rootView, R.id.gift_entrance);
        View giftEmpty = ViewUtils.findView(rootView, R.id.gift_empty);

        // The bottom divider is hidden only when the card is at position 1 and is shown at every
        // other position.
        if (getPosition() == 1) {
            bottomDiv.setVisibility(View.GONE);
        } else {
            bottomDiv.setVisibility(View.VISIBLE);
        }
        fillTitleData(cardTitle);

        cardMoreView.setText("查看全部");
        // The more button appears only when the more value is exactly 1; 0, 2 or a missing key
        // hide it.
        cardMoreView.setVisibility(more == 1 ? View.VISIBLE : View.GONE);
        cardMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event listener there is no activity to start from, so the tap neither
                // navigates nor reports.
                if (getEvnetListener() != null) {
                    JumpUtil.goFansGiftList(getEvnetListener().getFromActivity(), String.valueOf(mFromBid), mCtype, null);
                    RDM.stat("event_Z241", null, ReaderApplication.getApplicationImp());
                }
            }
        });

        if (isEmpty) {
            giftEntrance.setVisibility(View.GONE);
            giftEmpty.setVisibility(View.VISIBLE);
        } else {
            giftEntrance.setVisibility(View.VISIBLE);
            giftEmpty.setVisibility(View.GONE);
            // Each gift slot's visibility follows its bindData return value: true keeps the slot
            // visible, and false removes it from the layout.
            leftItemView.setVisibility(leftItemView.bindData(this, leftGift, getEvnetListener()) ? View.VISIBLE : View.GONE);
            rightItemView.setVisibility(rightItemView.bindData(this, rightGift, getEvnetListener()) ? View.VISIBLE : View.GONE);
        }
        RDM.stat("event_Z239", null, ReaderApplication.getApplicationImp());
    }



    /**
     * Builds the title strip data. The label comes from a string resource, the value is the parsed
     * fansusable number as text, and the login flag is read at bind time so it matches the current
     * session.
     */
    private void fillTitleData(FansCardTitleView cardTitle) {
        Context ctx = ReaderApplication.getApplicationImp();
        final FansCardTitleView.TitleData titleInfo = new FansCardTitleView.TitleData();
        titleInfo.title = title;
        titleInfo.isLogin = LoginManager.isLoggedIn();
        titleInfo.valueLabel = ctx.getString(R.string.fans_task_fansvalue);
        titleInfo.value = String.valueOf(fansusableValue);
        titleInfo.showHelp = true;
        titleInfo.helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while opening the help link, including one from a missing event
                // listener, is caught and printed instead of leaving the click handler.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpqurl);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        cardTitle.setData(titleInfo);
    }

}
