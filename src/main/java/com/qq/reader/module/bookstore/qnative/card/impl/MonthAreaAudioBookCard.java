/*
 * Shows a row of audio books in one AudioZone3BookHorView and parses each entry as an
 * AudioBookItem that also carries a price label and a count. showBook chooses between list order
 * and the random selection kept by MonthAreaBaseCard. It copies the chosen items into a local list
 * for the view and into displayBookItemList for the base-class statistics, and binds the view only
 * when a full row is available. Item clicks report only the normal click statistic, not the
 * algorithm one.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZone3BookHorView;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthAreaAudioBookCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthAreaAudioBookCard";

    public MonthAreaAudioBookCard(NativePage np) {
        super(np, TAG);
    }

    @Override
    protected void showBook() {
        List<AudioBookItem> showBookList;
        displayBookItemList.clear();
        AudioZone3BookHorView audioBookView;
        // List order is used when there is no random selection or when its length differs from
        // mDispaly; for example, mDispaly 3 with a 4-entry index array uses items 0, 1 and 2. This
        // branch reads getItemList() up to mDispaly without a size check, relying on attachView
        // having required at least mDispaly items.
        if (showRandomIndexList == null || mDispaly != showRandomIndexList.length) {
            showBookList = new ArrayList<>();
            for (int i = 0; i < mDispaly; i++) {
                showBookList.add((AudioBookItem) getItemList().get(i));
                // Adding to displayBookItemList, a List<BookItem>, means each AudioBookItem is
                // also a BookItem, whose id and alg the base-class statistics read.
                displayBookItemList.add((AudioBookItem) getItemList().get(i));
            }
            if (showBookList.size() != 0) {
                audioBookView = (AudioZone3BookHorView) ViewUtils.findView(getRootView(), R.id.book_layout);
                audioBookView.setVisibility(View.VISIBLE);
                // A short row hides the view: two items with mDispaly 3 make the view visible and
                // then GONE. An empty list leaves the view untouched.
                if (showBookList.size() >= mDispaly) {
                    audioBookView.setBookInfo(showBookList, mDispaly);
                    audioBookView.setBookOnClickListener(showBookList, getEvnetListener());
                    audioBookView.setOnItemClickListener(new AudioZone3BookHorView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            normalClickStat(position);
                        }
                    });
                    // The cover mask is applied after the books and listeners are bound, the same
                    // way in both branches.
                    audioBookView.setCoverMask(true);
                    return;
                }
                audioBookView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // Reached only when the random index array has exactly mDispaly entries, so each index
        // read below is within that array.
        showBookList = new ArrayList<>();
        for (int i = 0; i < mDispaly; i++) {
            showBookList.add((AudioBookItem) getItemList().get(showRandomIndexList[i]));
            displayBookItemList.add((AudioBookItem) getItemList().get(showRandomIndexList[i]));
        }
        if (showBookList.size() != 0) {
            audioBookView = (AudioZone3BookHorView) ViewUtils.findView(getRootView(), R.id.book_layout);
            audioBookView.setVisibility(View.VISIBLE);
            if (showBookList.size() >= mDispaly) {
                audioBookView.setBookInfo(showBookList, mDispaly);
                audioBookView.setBookOnClickListener(showBookList, getEvnetListener());
                audioBookView.setOnItemClickListener(new AudioZone3BookHorView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        normalClickStat(position);
                    }
                });
                audioBookView.setCoverMask(true);
                return;
            }
            audioBookView.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseItem parseBookItem(JSONObject itemJson) {
        AudioBookItem bookItem = new AudioBookItem();
        bookItem.parseData(itemJson);
        // optString yields an empty string when "showPrice" is missing.
        bookItem.setShowPrice(itemJson.optString("showPrice"));
        // "num" is expected to be numeric. A missing or non-numeric value is read as 0.
        bookItem.setNum(itemJson.optLong("num"));
        return bookItem;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_audio_book;
    }
}
