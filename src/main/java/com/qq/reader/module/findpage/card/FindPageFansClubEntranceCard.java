/*
 * Shows the find page's fan-club entrance card: a header icon and title, then up to three club
 * slots filled from a Gson-parsed FindPageFansClubInfo. parseData keeps the raw icon and title
 * strings and rejects data without a club list. attachView binds the first three clubs by position
 * to the salon, girl and boy slots and reports an exposure stat for each bound slot. Clicking a
 * slot reports a click stat keyed by the club's bid and opens its qurl. The divider follows
 * FindPageBaseCard.handlerDivider.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.model.FindPageFansClubInfo;
import com.qq.reader.module.findpage.model.FindPageFansClubInfo.FansClubItem;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageFansClubEntranceCard extends FindPageBaseCard {
    /**
     * These values match the bid cases in onItemClick and onShowState: 3, 6 and 10.
     */
    public static final int FIND_BOY_CLUB_BID = 6;
    public static final int FIND_FRIENDS_CLUB_BID = 3;
    public static final int FIND_GIRL_CLUB_BID = 10;
    private String cardIconUrl;
    private String cardTitle;
    private FindPageFansClubInfo mEntranceInfo;

    public int getResLayoutId() {
        return R.layout.findpage_head_entrance_layout;
    }

    public FindPageFansClubEntranceCard(NativePage nativePage, String cardName, String cardDbId) {
        super(nativePage, cardName);
        this.mCardDbId = cardDbId;
    }

    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optString yields an empty string when a key is missing, which attachView treats as no
        // icon or as a cue to use the fallback title.
        this.cardIconUrl = jsonObject.optString("icon");
        this.cardTitle = jsonObject.optString("title");
        // Gson parses the same whole card object again, so the club list comes from whichever
        // field of that JSON FindPageFansClubInfo declares.
        this.mEntranceInfo = new Gson().fromJson(jsonObject.toString(), FindPageFansClubInfo.class);
        // A null club list fails the card, but an empty list passes and leaves every slot unbound.
        if (this.mEntranceInfo == null || this.mEntranceInfo.getClubList() == null) {
            return false;
        }
        return true;
    }

    public void attachView() {
        // The layout root must be a LinearLayout, or this cast throws.
        LinearLayout rootView = (LinearLayout) getRootView();
        if (this.mEntranceInfo != null && rootView != null) {
            ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_card_icon);
            TextView titleView = (TextView) rootView.findViewById(R.id.tv_card_title);
            // Without an icon URL, the icon view keeps whatever image the layout gives it.
            if (!TextUtils.isEmpty(this.cardIconUrl)) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.cardIconUrl, iconView, ImageOptions.getInstance().getIconOptions());
            }
            // An empty title falls back to a fixed built-in text.
            if (TextUtils.isEmpty(this.cardTitle)) {
                titleView.setText("官方书友圈");
            } else {
                titleView.setText(this.cardTitle);
            }
            TextView salonCountView = (TextView) ViewUtils.findView(getRootView(), R.id.fansclub_salon_count);
            TextView girlCountView = (TextView) ViewUtils.findView(getRootView(), R.id.fansclub_girl_count);
            TextView boyCountView = (TextView) ViewUtils.findView(getRootView(), R.id.fansclub_boy_count);
            RelativeLayout salonLayout = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.fansclub_salon_fl);
            RelativeLayout girlLayout = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.fansclub_girl_fl);
            RelativeLayout boyLayout = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.fansclub_boy_fl);
            // Slots are filled by position, not by bid: item 0 goes to the salon slot, item 1 to
            // the girl slot and item 2 to the boy slot. With two clubs, the boy slot keeps its
            // layout text and gets no click listener; clubs past the third are ignored.
            if (!(this.mEntranceInfo.getClubList() == null || this.mEntranceInfo.getClubList().isEmpty())) {
                if (this.mEntranceInfo.getClubList().size() >= 1) {
                    final FansClubItem fansClubItem = this.mEntranceInfo.getClubList().get(0);
                    // The count is formatted by NumberFormatUtils and followed by a fixed suffix.
                    salonCountView.setText(NumberFormatUtils.formatCount(fansClubItem.getCommentCount()) + "评论");
                    ((TextView) ViewUtils.findView(salonLayout, R.id.fansclub_salon_name)).setText(fansClubItem.getBookName());
                    salonLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            FindPageFansClubEntranceCard.this.onItemClick(fansClubItem);
                        }
                    });
                    // Exposure is reported every time attachView binds the slot, so each rebind
                    // reports it again.
                    onShowState(fansClubItem);
                }
                if (this.mEntranceInfo.getClubList().size() >= 2) {
                    final FansClubItem fansClubItem = this.mEntranceInfo.getClubList().get(1);
                    girlCountView.setText(NumberFormatUtils.formatCount(fansClubItem.getCommentCount()) + "评论");
                    ((TextView) ViewUtils.findView(girlLayout, R.id.fansclub_girl_name)).setText(fansClubItem.getBookName());
                    girlLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            FindPageFansClubEntranceCard.this.onItemClick(fansClubItem);
                        }
                    });
                    onShowState(fansClubItem);
                }
                if (this.mEntranceInfo.getClubList().size() >= 3) {
                    final FansClubItem fansClubItem = this.mEntranceInfo.getClubList().get(2);
                    boyCountView.setText(NumberFormatUtils.formatCount(fansClubItem.getCommentCount()) + "评论");
                    ((TextView) ViewUtils.findView(boyLayout, R.id.fansclub_boy_name)).setText(fansClubItem.getBookName());
                    boyLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            FindPageFansClubEntranceCard.this.onItemClick(fansClubItem);
                        }
                    });
                    onShowState(fansClubItem);
                }
            }
            View divider = ViewUtils.findView(getRootView(), R.id.card_divider);
            if (divider != null) {
                handlerDivider(divider);
            }
        }
    }

    private void onItemClick(FansClubItem fansClubItem) {
        try {
            if (fansClubItem != null) {
                String origin = "";
                // Bids 3, 6 and 10 map to origins "0", "2" and "1"; any other bid skips the stat
                // but still opens the qurl.
                switch (fansClubItem.getBid()) {
                    case 3:
                        origin = "0";
                        break;
                    case 6:
                        origin = "2";
                        break;
                    case 10:
                        origin = "1";
                        break;
                }
                if (!TextUtils.isEmpty(origin)) {
                    Map hashMap = new HashMap();
                    hashMap.put("origin", origin);
                    RDM.stat("event_Z179", hashMap, ReaderApplication.getApplicationImp());
                }
                // Any exception here, such as a missing event listener, is printed and the click
                // does nothing more.
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), fansClubItem.getQurl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShowState(FansClubItem fansClubItem) {
        if (fansClubItem != null) {
            String origin = "";
            // Here bid 3 maps to "2" and bid 6 to "0", the reverse of onItemClick for those two
            // bids, while 10 maps to "1" in both; each table feeds its own event, so change them
            // separately.
            switch (fansClubItem.getBid()) {
                case 3:
                    origin = "2";
                    break;
                case 6:
                    origin = "0";
                    break;
                case 10:
                    origin = "1";
                    break;
            }
            if (!TextUtils.isEmpty(origin)) {
                Map hashMap = new HashMap();
                hashMap.put("origin", origin);
                RDM.stat("event_Z176", hashMap, ReaderApplication.getApplicationImp());
            }
        }
    }
}
