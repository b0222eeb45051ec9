/*
 * Turns a comic-detail card's JSON into a typed card holder, copies its book entity into a
 * BookItem, and shows that book as a single-book row under the card title and subtitle. parseData
 * has to succeed before attachView, because attachView reads both the parsed item and bookInfo.
 * Tapping anywhere on the card opens the detail page for the stored book id.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleBookInfo;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicCardData;
import com.qq.reader.module.comic.entity.ComicBookEntity;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicDetailOriginalBookCard extends ComicDetailPageBaseCard<ComicBookEntity> {
    /**
     * Built in parseData from the parsed entity, then read by attachView for display and by the
     * click handler for the book id.
     */
    private BookItem bookInfo;

    @Override
    public int getResLayoutId() {
        return R.layout.comic_detail_item_originalbook_layout;
    }

    public ComicDetailOriginalBookCard(NativePage nativePage, String type) {
        super(nativePage, type);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        try {
            // The TypeToken keeps the ComicBookEntity type argument, so Gson fills data as that
            // entity and not as a generic map; the cast then stores the result in the inherited
            // item field.
            this.item = (ComicCardData) new Gson().fromJson(json.toString(), new TypeToken<ComicCardData<ComicBookEntity>>() {}.getType());
            // bookInfo is filled only when data is present. Parse fails when item exists
            // without data.
            if (!(this.item == null || this.item.data == null)) {
                this.bookInfo = new BookItem();
                // bookId arrives as a string. A non-numeric value throws NumberFormatException
                // here, and the catch below turns that into a false result.
                this.bookInfo.setBookId(Long.parseLong(this.item.data.bookId));
                this.bookInfo.setTitle(this.item.data.title);
                this.bookInfo.setAuthor(this.item.data.author);
                this.bookInfo.setIntro(this.item.data.intro);
                this.bookInfo.setCategory(this.item.data.category);
                this.bookInfo.setTag(this.item.data.tag);
            }
            return this.item != null && this.item.data != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        ((TextView) rootView.findViewById(R.id.tv_comic_detail_card_title)).setText(this.item.title);
        ((TextView) rootView.findViewById(R.id.tv_comic_detail_card_face)).setText(this.item.subTitle);
        SingleBookInfo singleBookInfo = (SingleBookInfo) rootView.findViewById(R.id.ll_single_book_info);
        singleBookInfo.setBookInfo(this.bookInfo);
        singleBookInfo.setShowDivider(false);
        singleBookInfo.setBookInfoCategoryByCategoryType(this.bookInfo, 2);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the long set in parseData back into the id string; every other jump
                // argument is null.
                JumpUtil.openBookDetail(ComicDetailOriginalBookCard.this.getEvnetListener().getFromActivity(), String.valueOf(ComicDetailOriginalBookCard.this.bookInfo.getBookId()), (String) null, (Bundle) null, (JumpActivityParameter) null);
            }
        });
    }
}
