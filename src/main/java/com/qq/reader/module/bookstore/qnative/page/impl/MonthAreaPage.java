/*
 * Builds the monthly-subscription store page for one tab, chosen by the KEY_ACTIONTAG argument.
 * buildUrl turns that tag into a prefer value in the request URL, and onUrlChanged reloads the
 * cached tab configuration so the matching tab section is marked selected. parseData turns a
 * successful response into cards in a fixed order: user-info/banner card, gift card, then one card
 * per dataList entry. Each added card goes into both cardList and cardMap. The banner, exposure
 * and bottom-padding methods later act on those shared collections.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.ConfigCacheUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookHorizontalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookVerticalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaAudioBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBookPackCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaComicBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaTopicCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaUserInfoAndBannerCard;
import com.qq.reader.module.bookstore.qnative.card.impl.OpenVIPObtainGiftCard;
import com.qq.reader.module.bookstore.qnative.card.impl.VIPEnjoyZoneCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMonthArea;
import com.qq.reader.module.bookstore.qnative.page.NativePage2;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthAreaPage extends NativePage2 {
    /**
     * Set by addUserInfoCard: true only when adInfo.bannerAd.dataList has at least one entry.
     */
    public boolean hasBannerAd = false;
    // 最后一个Card的底部距离需要加上这个padding
    public static final int paddingBottomPx = DensityUtil.dip2px(45f);

    /**
     * Whether the last card gets paddingBottomPx at its bottom; starts false and is applied
     * through setExtraBottomPadding.
     */
    private boolean extraBottomPadding = false;

    public MonthAreaPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForMonthArea.class;
    }

    @Override
    public void onLoadStateChanged(NativePageBase activity, boolean isLoadMore) {
        // to do nothing
    }

    @Override
    public String buildUrl(Bundle arguments) {
        // Unknown or missing tags fall back to 1, so "PayMonth_Girl" gives "?prefer=2" while a
        // null tag gives "?prefer=1".
        int gender = 1;
        String tag = arguments.getString("KEY_ACTIONTAG");
        if ("PayMonth_Boy".equals(tag)) {
            gender = 1;
        } else if ("PayMonth_Girl".equals(tag)) {
            gender = 2;
        } else if ("PayMonth_Publish".equals(tag)) {
            gender = 3;
        }
        return AppConfig2.MoveShelfHost.MONTH_AREA_URL + "?prefer=" + gender;
    }

    @Override
    public void onUrlChanged(String newUrl) {
        super.onUrlChanged(newUrl);
        // The tab sections are rebuilt after the base class has handled the new URL.
        loadTabConfig();
    }

    /**
     * 加载tab配置
     */
    private void loadTabConfig() {
        try {
            JSONObject jObj = null;
            // Reads config entry 9 from the cache and parses it as page data. If the text is not
            // valid JSON, the JSONException is caught and this.pageData keeps its previous value.
            String tabCache = ConfigCacheUtil.getInstance().getConfig(9);
            jObj = new JSONObject(tabCache);
            NativePageData pageData = new NativePageData();
            pageData.parse(jObj);
            if (arguments != null) {
                String tag = arguments.getString("KEY_ACTIONTAG");
                List<NativePageData.NativeSection> sections = pageData.getSections();
                for (int i = 0; i < sections.size(); i++) {
                    NativePageData.NativeSection section = sections.get(i);
                    if (section != null) {
                        // Every section is reassigned, so only the one whose tag equals the action
                        // tag ends up selected. With a null tag, none is selected.
                        section.selected = section.tag.equals(tag);
                    }
                }
            }
            this.pageData = pageData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseData(JSONObject jsonData) {
        super.parseData(jsonData);
        // A missing code reads as -1, so anything but an explicit 0 stops here before any
        // month-area cards are added.
        if (jsonData.optInt("code", -1) != 0) {
            return;
        }

        int count = 0;
        if (addUserInfoCard(jsonData)) {
            count++;
        }
        if (addGiftCard(jsonData)) {
            count++;
        }
        // Entries are handled in array order, so dataList order is the display order after the two
        // header cards.
        JSONArray jList = jsonData.optJSONArray("dataList");
        final int length = jList == null ? 0 : jList.length();
        for (int index = 0; index < length; index++) {
            try {
                JSONObject jObj = jList.getJSONObject(index);
                // A missing or unrecognised templateType leaves card null, and that entry is
                // skipped.
                int templateType = jObj.optInt("templateType", -1);
                BaseCard card = null;
                switch (templateType) {
                    case 1://vertical_3book
                        card = new MonthArea3BookVerticalCard(this);
                        break;
                    case 2: //horizontal_3book
                        card = new MonthArea3BookHorizontalCard(this);
                        break;
                    case 3: //book_pack
                        card = new MonthAreaBookPackCard(this);
                        break;
                    case 4: //topic
                        card = new MonthAreaTopicCard(this);
                        break;
                    case 5:
                        card = new VIPEnjoyZoneCard(this, null);
                        break;
                    case 6: //comic_1book
                        card = new MonthAreaComicBookCard(this);
                        break;
                    case 7://audio_1book
                        card = new MonthAreaAudioBookCard(this);
                        break;
                    default:
                        break;
                }
                if (card != null) {
                    if (addCard(card, jObj)) {
                        count++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // count tracks the cards added above. The card at count - 1 is taken as the last one and
        // flagged, but only if it is a MonthAreaBaseCard.
        if (count > 0 && cardList.get(count - 1) instanceof MonthAreaBaseCard) {
            ((MonthAreaBaseCard) cardList.get(count - 1)).setLastCard(true);
        }
    }

    private boolean addUserInfoCard(JSONObject jsonData) {
        // No adInfo means no user-info card and hasBannerAd is left unchanged.
        JSONObject jsonObject = jsonData.optJSONObject("adInfo");
        if (jsonObject != null) {
            hasBannerAd = false;
            jsonObject = jsonObject.optJSONObject("bannerAd");
            if (jsonObject != null) {
                JSONArray jo = jsonObject.optJSONArray("dataList");
                if (jo != null && jo.length() > 0) {
                    hasBannerAd = true;
                }
            }

            // The card receives the whole adInfo object, not just bannerAd. Its listener is set
            // before fillData.
            BaseCard c = new MonthAreaUserInfoAndBannerCard(this);
            c.setEventListener(getEventListener());
            // fillData decides whether the card is shown; when it returns false, nothing is
            // registered.
            if (c.fillData(jsonData.optJSONObject("adInfo"))) {
                cardList.add(c);
                cardMap.put(c.getType(), c);
                return true;
            }
        }
        return false;
    }

    private boolean addGiftCard(JSONObject jsonData) {
        if (jsonData != null) {
            JSONObject jsonObject = jsonData;
            // The gift card is handed the full response and decides through fillData whether it
            // has anything to show.
            BaseCard c = new OpenVIPObtainGiftCard(this, null);
            if (c.fillData(jsonObject)) {
                c.setEventListener(getEventListener());
                cardList.add(c);
                cardMap.put(c.getType(), c);
                return true;
            }
        }
        return false;
    }

    private boolean addCard(BaseCard card, JSONObject jsonData) {
        // Null input or a failed fillData leaves both collections untouched and returns false, so
        // the caller's count stays accurate.
        if (jsonData != null && card != null && (card.fillData(jsonData))) {
            card.setEventListener(getEventListener());
            cardList.add(card);
            cardMap.put(card.getType(), card);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }


    public void stopBannerScroll() {
        // Looks up the "MonthAreaUserInfoCard" entry; the cast requires that entry to be the
        // banner card. When it is absent, this does nothing.
        MonthAreaUserInfoAndBannerCard bannerCard = (MonthAreaUserInfoAndBannerCard) cardMap
                .get("MonthAreaUserInfoCard");
        if (bannerCard != null) {
            bannerCard.stopAdvBannerMoving();
        }
    }

    public void startBannerScroll() {
        // Same lookup as stopBannerScroll, resuming the banner's automatic movement when the card
        // exists.
        MonthAreaUserInfoAndBannerCard bannerCard = (MonthAreaUserInfoAndBannerCard) cardMap
                .get("MonthAreaUserInfoCard");
        if (bannerCard != null) {
            bannerCard.startAdvBannerMoving();
        }
    }

    /**
     * 判断是否是当前tab
     */
    public boolean isCurrentTab() {
        String tag = arguments.getString("KEY_ACTIONTAG", null);
        // A page opened without a tag never counts as the current tab.
        if (tag == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        // The cast requires the listener's activity to be a NativeMonthAreaActivity.
        String currentTag = ((NativeMonthAreaActivity) getEventListener().getFromActivity())
                .getCurrentTabTag();
        return tag.equals(currentTag);
    }

    // 一次性曝光所有卡片
    public void exposeAllCards() {
        int size = cardList.size();
        for (int i = 0; i < size; i++) {
            // Each card is reported with cardExposure(true), whether or not it is on screen.
            cardList.get(i).cardExposure(true);
        }
    }

    public boolean getExtraBottomPadding() {
        return extraBottomPadding;
    }

    public void setExtraBottomPadding(boolean extraBottomPadding) {
        this.extraBottomPadding = extraBottomPadding;
        // The new value is applied to the current last card straight away.
        updatePaddingBottom();
    }

    private void updatePaddingBottom() {
        int cardCount = cardList.size();
        // With no cards there is nothing to pad. Only a trailing MonthAreaBaseCard is changed; it
        // gets paddingBottomPx when the flag is set, otherwise 0.
        if (cardCount > 0) {
            BaseCard baseCard = cardList.get(cardCount - 1);
            if (baseCard != null && baseCard instanceof MonthAreaBaseCard) {
                MonthAreaBaseCard bookStoreBaseCard =
                        (MonthAreaBaseCard) baseCard;
                bookStoreBaseCard.setPaddingBottom(extraBottomPadding ? paddingBottomPx : 0);
            }
        }
    }
}
