/*
 * Renders a discount card for the audio zone. parseData turns the server's book array into
 * AudioBookItem entries and picks which ones to show, and attachView shows them: the first picked
 * book fills a large slot with its struck-through original price and its discount price, and a row
 * holds the next three. initRandomItem stores the picked item indexes in mRefreshIndex, which
 * attachView reads, so parseData or refresh must run before attachView. The more button either
 * opens a server link or calls refresh to swap in books not shown last time. Attaching, clicking
 * more and clicking the large slot with an event listener each log a stat event that carries
 * mColumeId as origin.
 */
package com.qq.reader.module.audio.card;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZone3BookHorView;
import com.qq.reader.module.audio.view.AudioZoneBookHorItemView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioZoneBookDiscountCard extends BaseCard {
    private static final int DISPLAY_COUNT = 4;

    /**
     * Key of the book array that parseData reads.
     */
    protected static final String JSON_KEY_BOOK_LIST = "lbookList";

    protected static final String JSON_KEY_CID = "cid";

    protected static final String JSON_KEY_MORE_ACTION = "more";

    protected static final String JSON_KEY_MORE_QURL = "qurl";

    protected static final String JSON_KEY_SUB_TITLE = "subtitle";

    protected static final String JSON_KEY_TITLE = "title";
    /**
     * Origin of the first parsed book whose origin is non-empty, sent as the origin of every stat
     * event; once non-empty it is kept across later parses.
     */
    private String mColumeId;
    /**
     * Item indexes currently shown. It stays null until a parse finds at least one book, and later
     * picks overwrite it in place, or replace it when more indexes are picked than it holds.
     */
    private int[] mRefreshIndex;
    /**
     * Behaviour of the more button, from the JSON "more" value: 1 opens moreUrl, 2 swaps the shown
     * books, other positive values only log the click, and zero or less (including a missing key)
     * hides the button.
     */
    private int moreType;
    private String moreUrl;

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_book_discount_card;
    }


    public AudioZoneBookDiscountCard(NativePage page, String str) {
        super(page, str);
        this.mColumeId = "";
    }

    @Override
    public boolean parseData(JSONObject json) throws Exception {
        this.mServerTitle = json.optString("title");
        this.mPromotionName = json.optString(JSON_KEY_SUB_TITLE);
        JSONArray bookArray = json.optJSONArray(JSON_KEY_BOOK_LIST);
        this.moreType = json.optInt("more");
        this.moreUrl = json.optString("qurl");
        // Returning false here leaves mDispaly and the item list from any earlier parse untouched.
        if (bookArray == null) {
            return false;
        }
        int length = bookArray.length();
        // At most four books are displayed; for example 7 books give mDispaly 4 and 2 books give
        // 2.
        this.mDispaly = length > 4 ? 4 : length;
        if (length > 0) {
            // Clearing first makes a re-parse replace the old items instead of appending, but
            // mRefreshIndex is not reset, so initRandomItem treats the old indexes as already
            // shown.
            if (getItemList() != null) {
                getItemList().clear();
            }
            for (int i = 0; i < length; i++) {
                JSONObject bookJson = bookArray.getJSONObject(i);
                BaseItem audioBookItem = new AudioBookItem();
                audioBookItem.parseData(bookJson);
                addItem(audioBookItem);
                if (TextUtils.isEmpty(this.mColumeId)) {
                    this.mColumeId = audioBookItem.getOrigin();
                }
            }
            // isInit true lets initRandomItem pass the isExpired result on to getRandomListIndex.
            initRandomItem(true);
            return true;
        }
        // An empty array also returns false, but unlike a missing one it has already set mDispaly
        // to 0.
        return false;
    }

    @Override
    public void refresh() {
        // Picks the next indexes before redrawing so attachView sees them; the expiry flag passed
        // on is always false on this path.
        initRandomItem(false);
        attachView();
    }

    /**
     * Picks the indexes of the items to display; on refresh, prefers items not shown last time.
     */
    private void initRandomItem(boolean isInit) {
        boolean expired = false;
        int size = getItemList().size();
        // With no items nothing is picked and mRefreshIndex keeps its old value.
        if (size != 0) {
            if (this.mRefreshIndex != null) {
                // Collects the indexes not shown last time; with 6 items and mRefreshIndex
                // {0,1,2,3} this gives [4,5].
                List arrayList = new ArrayList();
                for (int i = 0; i < size; i++) {
                    if (!contains(this.mRefreshIndex, i)) {
                        arrayList.add(Integer.valueOf(i));
                    }
                }
                // The returned values are positions in the candidate list, not item indexes; the
                // expiry flag is true only on the initial parse when isExpired is true.
                int[] randomListIndex = getRandomListIndex(this.mDispaly, arrayList.size(), !isInit || !isExpired() ? false : true);
                // The array grows only when more picks come back; a shorter result overwrites just
                // its leading entries and leaves the rest as they were.
                if (this.mRefreshIndex.length < randomListIndex.length) {
                    this.mRefreshIndex = new int[randomListIndex.length];
                }
                for (int j = 0; j < randomListIndex.length; j++) {
                    // Maps each position back to an item index; in the example above a picked
                    // position 1 becomes item 5.
                    this.mRefreshIndex[j] = ((Integer) arrayList.get(randomListIndex[j])).intValue();
                }
                return;
            }
            int displayCount = this.mDispaly;
            if (isInit && isExpired()) {
                expired = true;
            }
            // The first pick draws mDispaly indexes from the whole item range.
            this.mRefreshIndex = getRandomListIndex(displayCount, size, expired);
        }
    }

    /**
     * Reports whether value occurs in indexes by scanning the whole array; once a match sets
     * found, later elements cannot clear it.
     */
    private boolean contains(int[] indexes, int value) {
        boolean found = false;
        int length = indexes.length;
        int index = 0;
        while (index < length) {
            boolean matched = value == indexes[index] ? true : found;
            index++;
            found = matched;
        }
        return found;
    }

    @Override
    public void attachView() {
        final AudioBookItem audioBookItem;
        LinearLayout linearLayout = (LinearLayout) ViewUtils.findView(getRootView(), R.id.content_layout);
        linearLayout.setVisibility(View.VISIBLE);
        CardLeftTitle cardLeftTitle = (CardLeftTitle) ViewUtils.findView(getRootView(), R.id.title_layout);
        cardLeftTitle.setVisibility(View.VISIBLE);
        cardLeftTitle.setCardTitle(37, this.mShowTitle, this.mPromotionName, null);
        CardMoreView cardMoreView = (CardMoreView) ViewUtils.findView(getRootView(), R.id.more_layout);
        if (this.moreType > 0) {
            cardMoreView.setVisibility(View.VISIBLE);
            cardMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 navigates from the hosting activity and only prints a failure, type 2
                    // re-picks and redraws this card; every click then logs event_B310.
                    switch (AudioZoneBookDiscountCard.this.moreType) {
                        case 1:
                            try {
                                URLCenter.excuteURL(AudioZoneBookDiscountCard.this.getEvnetListener().getFromActivity(), AudioZoneBookDiscountCard.this.moreUrl);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 2:
                            AudioZoneBookDiscountCard.this.refresh();
                            break;
                    }
                    AudioZoneBookDiscountCard.this.moreClickStatics();
                }
            });
            cardMoreView.setText(this.moreType == 1 ? "查看更多" : "换一换");
        } else {
            cardMoreView.setVisibility(View.GONE);
        }
        List<AudioBookItem> arrayList = new ArrayList<>();
        int i;
        // The picked indexes are used only when there is exactly one per displayed slot; otherwise
        // the first mDispaly items are shown in list order.
        if (this.mRefreshIndex != null && this.mDispaly == this.mRefreshIndex.length) {
            for (i = 0; i < this.mDispaly; i++) {
                arrayList.add((AudioBookItem) getItemList().get(this.mRefreshIndex[i]));
            }
        } else {
            for (i = 0; i < this.mDispaly; i++) {
                arrayList.add((AudioBookItem) getItemList().get(i));
            }
        }
        if (arrayList.size() > 0) {
            audioBookItem = arrayList.get(0);
            AudioZoneBookHorItemView audioZoneBookHorItemView = (AudioZoneBookHorItemView) ViewUtils.findView(getRootView(), R.id.book0_cover);
            TextView titleView = (TextView) ViewUtils.findView(getRootView(), R.id.book0_title);
            TextView introView = (TextView) ViewUtils.findView(getRootView(), R.id.book0_intro);
            TextView priceView = (TextView) ViewUtils.findView(getRootView(), R.id.book0_price);
            TextView discountView = (TextView) ViewUtils.findView(getRootView(), R.id.book0_discount);
            audioZoneBookHorItemView.setBookInfo(audioBookItem, true);
            if (TextUtils.isEmpty(audioBookItem.getTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(audioBookItem.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(audioBookItem.getIntro())) {
                introView.setVisibility(View.GONE);
            } else {
                introView.setText(audioBookItem.getIntro());
                introView.setVisibility(View.VISIBLE);
            }
            String originalPrice = audioBookItem.getOriginalPrice();
            SpannableString spannableString = new SpannableString(originalPrice);
            spannableString.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), 33);
            priceView.setText(spannableString);
            discountView.setText(audioBookItem.getDiscountPrice());
            // The handler uses the first book captured above, which stays valid after that book is
            // removed from arrayList below; without an event listener it does nothing and logs
            // nothing.
            ViewUtils.findView(getRootView(), R.id.book0_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AudioZoneBookDiscountCard.this.getEvnetListener() != null) {
                        audioBookItem.handleClick(AudioZoneBookDiscountCard.this.getEvnetListener());
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("origin", AudioZoneBookDiscountCard.this.mColumeId);
                        RDM.stat("event_B312", hashMap, ReaderApplication.getApplicationImp());
                    }
                }
            });
            AudioZone3BookHorView audioZone3BookHorView = (AudioZone3BookHorView) ViewUtils.findView(getRootView(), R.id.book_layout);
            audioZone3BookHorView.setVisibility(View.VISIBLE);
            // mDispaly is at most 4, so this holds only when four books are shown; the first is
            // dropped because it already fills the large slot, leaving three for the row.
            if (arrayList.size() >= 4) {
                arrayList.remove(0);
                audioZone3BookHorView.setBookInfo(arrayList, this.mDispaly);
                audioZone3BookHorView.setBookOnClickListener(arrayList, getEvnetListener());
            } else {
                audioZone3BookHorView.setVisibility(View.GONE);
            }
        } else {
            // With nothing to show only the content area is hidden; the title and the more button
            // stay as set above.
            linearLayout.setVisibility(View.GONE);
        }
        // The show event is logged on every attach, including each swap from the more button.
        showStatics();
    }

    private void showStatics() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", this.mColumeId);
        RDM.stat("event_B308", hashMap, ReaderApplication.getApplicationImp());
    }

    private void moreClickStatics() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", this.mColumeId);
        RDM.stat("event_B310", hashMap, ReaderApplication.getApplicationImp());
    }
}
