/*
 * Renders a PK card showing one book per side, with a name and a cover for the red book and the
 * blue book. The base card decides visibility through isShowCard, which needs at least one book on
 * each side, and then calls attachContentView with both sections. Only the first book of each
 * section is used. Its name and cover are bound, and a click on its cover frame reports a stat
 * with position 0 for red or 1 for blue, then opens the book's detail page.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBook;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkSection;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 二级页pk单本书card
 */
public class PkSingleBookCard extends PkBaseCard {

    public PkSingleBookCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.pk_singlebook_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return super.parseData(jsonObject);
    }


    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    protected void attachContentView(View view, PkSection redSection, PkSection blueSection) {
        // A null view falls back to the card's root view.
        if(view == null){
            view = getRootView();
        }
        // Both sections must be present before any view is looked up or bound.
        if (view != null && redSection != null && blueSection != null) {
            TextView pk_red_bookename = (TextView) ViewUtils.findView(view,
                    R.id.pk_red_bookename);
            TextView pk_blue_bookename = (TextView) ViewUtils.findView(view,
                    R.id.pk_blue_bookename);
            ImageView pk_red_book_img = (ImageView) ViewUtils.findView(view,
                    R.id.pk_red_book_img);
            ImageView pk_blue_book_img = (ImageView) ViewUtils.findView(view,
                    R.id.pk_blue_book_img);
            View fl_book_image = ViewUtils.findView(view,
                    R.id.fl_book_image);
            View fl_book_image2 = ViewUtils.findView(view,
                    R.id.fl_book_image2);
            if (redSection != null) {
                // Books after the first in the list are not shown.
                if (redSection.books.size() > 0) {
                    final PkBook book = redSection.books.get(0);
                    // An empty name leaves the text the layout already holds.
                    if (book != null && !TextUtils.isEmpty(book.bookName)) {
                        pk_red_bookename.setText(book.bookName);
                    }
                    // The cover URL is built from the numeric bookId. An empty or non-numeric bookId
                    // leaves the cover unloaded.
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(book.bookId)),
                                pk_red_book_img, ImageOptions.getInstance().getDefaultOptions());
                    } catch (NumberFormatException e) {
                        // No usable id, so no cover is loaded.
                    }

                    // The listener captures this red book; its click is reported at stat position
                    // 0, and the encoded stat parameters go to the detail page.
                    fl_book_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatParams statParams = statItemClick("bid", book.bookId, 0) ;
                            goBookDetail(book.bookId, statParams.encode()) ;
                        }
                    });
                }
            }

            if (blueSection != null) {
                if (blueSection.books.size() > 0) {
                    final PkBook book = blueSection.books.get(0);
                    if (book != null && !TextUtils.isEmpty(book.bookName)) {
                        pk_blue_bookename.setText(book.bookName);
                    }
                    // The blue book's cover is loaded the same way as the red book's.
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(book.bookId)),
                                pk_blue_book_img, ImageOptions.getInstance().getDefaultOptions());
                    } catch (NumberFormatException e) {
                        // No usable id, so no cover is loaded.
                    }
                    fl_book_image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The blue side reports stat position 1, against 0 for the red side.
                            StatParams statParams = statItemClick("bid", book.bookId, 1) ;
                            goBookDetail(book.bookId, statParams.encode()) ;
                        }
                    });
                }
            }
        }
    }

    @Override
    protected String getPkCardType() {
        // Type tag for this single-book variant, returned to the base card.
        return "single";
    }

    @Override
    protected boolean isShowCard(PkSection redSection, PkSection blueSection) {
        // Needs at least one book on each side of pkVote, because attachContentView reads index 0
        // of each list.
        return pkVote.redSection.books != null && pkVote.redSection.books.size() > 0
                && pkVote.blueSection.books != null && pkVote.blueSection.books.size() > 0;
    }
}
