/*
 * Pinned find-page card for a live session, backed by a FindPageLiveItem parsed from the card
 * JSON. parseData must succeed before attachView, which reads liveItem to fill the title, intro,
 * owner name, live and author badges, avatar and cover. attachView also wires two click targets:
 * the card body runs the item's qurl and reports event_C303, and the avatar opens the user or
 * author center. Each bind reports event_C302, and both events are tagged with the origin for
 * cardType().
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.stat.FindPageStat;
import com.qq.reader.module.findpage.data.FindPageLiveItem;
import com.qq.reader.module.findpage.card.interfaces.FindPageTopCard;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageTopLiveCard extends FindPageBaseCard implements FindPageTopCard {

    /**
     * Set by parseData and read by attachView and both click listeners; it stays null until
     * parseData receives non-null JSON.
     */
    FindPageLiveItem liveItem;

    public FindPageTopLiveCard(NativePage parentPage, String cardId) {
        super(parentPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_live_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        if (jsonData != null) {
            liveItem = new FindPageLiveItem();
            liveItem.parseData(jsonData);
            // endTime is compared with currentTimeMillis as returned, with no scaling. The card is
            // kept while the current time has not passed it: with endTime 5000, now 5000 returns
            // true and now 5001 returns false.
            long endTime = liveItem.getEndTime();
            long curTime = System.currentTimeMillis();
            if (curTime > endTime) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        // Relies on parseData having returned true so that liveItem is set; the views are looked
        // up again on every bind.
        final ImageView coverImg = (ImageView) ViewUtils.findView(getRootView(), R.id.find_live_cover);
        final TextView liveName = (TextView) ViewUtils.findView(getRootView(), R.id.find_live_title);
        TextView liveDes = (TextView) ViewUtils.findView(getRootView(), R.id.find_live_intro);
        TextView owner = (TextView) ViewUtils.findView(getRootView(), R.id.live_name);
        ImageView headerImg = (ImageView) ViewUtils.findView(getRootView(), R.id.avatar_img);
        ImageView authorImg = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_author_mark);
        ImageView livingImg = (ImageView) ViewUtils.findView(getRootView(), R.id.findpage_top_living_img);
        final View liveView = ViewUtils.findView(getRootView(), R.id.find_live_view);

        // Empty text fields are hidden. Visibility is set in both branches, so a reused view
        // doesn't keep the state from an earlier bind.
        if (!TextUtils.isEmpty(liveItem.getTitle())) {
            liveName.setText(liveItem.getTitle());
            liveName.setVisibility(View.VISIBLE);
        } else {
            liveName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(liveItem.getIntro())) {
            liveDes.setText(liveItem.getIntro());
            liveDes.setVisibility(View.VISIBLE);
        } else {
            liveDes.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(liveItem.getNickName())) {
            owner.setText(liveItem.getNickName());
            owner.setVisibility(View.VISIBLE);
        } else {
            owner.setVisibility(View.GONE);
        }

        // The live badge shows only for liveStatus 1; any other value hides it.
        if (liveItem.getLiveStatus() != 1) {
            livingImg.setVisibility(View.GONE);
        } else {
            livingImg.setVisibility(View.VISIBLE);
        }

        // userType 1 shows the author mark, and the same test picks the author center in the
        // avatar click handler.
        int type = liveItem.getUserType();
        if (type == 1) {
            authorImg.setVisibility(View.VISIBLE);
        } else {
            authorImg.setVisibility(View.GONE);
        }

        // The divider may be absent from the layout, hence the null check.
        View divider = ViewUtils.findView(getRootView(), R.id.card_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        String headerLogoUrl = liveItem.getAvatarUrl();
        // Avatar and cover are loaded through ImageLoader with different option sets, avatar
        // options for the header and cover options for the cover.
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(headerLogoUrl, headerImg, ImageOptions.getInstance().getAvatarOptions());

        String coverLogoUrl = liveItem.getCoverUrl();
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(coverLogoUrl, coverImg, ImageOptions.getInstance().getCoverOptions());

        liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a listener and a non-empty qurl. The click is reported only after
                // excuteURL returns normally, so a jump that throws sends no event.
                if (getEvnetListener() != null && !TextUtils.isEmpty(liveItem.getQurl())) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), liveItem.getQurl());
                        // 跳转之后状态上报
                        doClcickStats();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the author flag at click time from the current liveItem; userId is
                // turned into a String by concatenation.
                final boolean isAuthor = liveItem.getUserType() == 1;
                JumpUtil.goUserOrAuthorCenter(getEvnetListener().getFromActivity(), isAuthor, liveItem.getUserId()+"", liveItem.getAvatarUrl(), liveItem.getNickName());
            }
        });

        // Exposure is reported each time the card is bound.
        doStatExposure();
    }

    private void doStatExposure() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", FindPageStat.getOrigin(cardType()));
        RDM.stat("event_C302", params, ReaderApplication.getApplicationImp());
    }

    private void doClcickStats() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", FindPageStat.getOrigin(cardType()));
        RDM.stat("event_C303", params, ReaderApplication.getApplicationImp());
    }

    /**
     * Fixed type passed to FindPageStat.getOrigin for both the exposure and the click event.
     */
    public int cardType() {
        return 18;
    }
}
