/*
 * Fills a read-end recommendation card from the first entry of a JSON data array: a column title
 * and subtitle, plus one comic's id, title, intro, author, category and order text. attachView
 * shows these fields and hides optional lines that are empty. It also loads a cover built from the
 * numeric id and makes the item row open that comic's detail page. Each bind records one stat
 * event, and each tap records another.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicReadEndSingleBookCard extends BaseCard {
    private String author;
    private String category;
    private String columnSubTitle;
    private String columnTitle;
    private String comicId;
    private String desc;
    private String intro;
    private String title;

    @Override
    public int getResLayoutId() {
        return R.layout.comic_read_end_single_book_item;
    }

    public ComicReadEndSingleBookCard(NativePage nativePage, String type) {
        super(nativePage, type);
    }

    @Override
    public boolean parseData(JSONObject json) {
        // The column title and subtitle come from the card's top level, while the book fields come
        // from the nested data array.
        this.columnTitle = json.optString("title");
        this.columnSubTitle = json.optString("subTitle");
        // Only element 0 of data is read; any later entries are ignored.
        JSONObject bookData = json.optJSONArray("data").optJSONObject(0);
        this.comicId = bookData.optString("cid");
        this.title = bookData.optString("title");
        this.intro = bookData.optString("intro");
        this.author = bookData.optString("author");
        this.category = bookData.optString("category");
        this.desc = bookData.optString("desc");
        return true;
    }

    @Override
    public void attachView() {
        // Delegates to the overload that takes a view, so the same binding runs on the card's root
        // view or on a view the caller passes in.
        attachView(getRootView());
    }

    @Override
    public void attachView(View view) {
        ((TextView) ViewUtils.findView(view, R.id.tv_comic_four_card_title_name)).setText(String.valueOf(this.columnTitle));
        ((TextView) ViewUtils.findView(view, R.id.tv_comic_four_card_title_face)).setText(String.valueOf(this.columnSubTitle));
        ImageView coverView = (ImageView) ViewUtils.findView(view, R.id.concept_cover_img);
        // The cover URL is built from the numeric comic id. An empty or non-numeric cid leaves
        // the cover unloaded.
        try {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getComicCoverUrl(Long.parseLong(this.comicId)), coverView, ImageOptions.getInstance().getCoverOptions());
        } catch (NumberFormatException e) {
            // No usable id, so no cover is loaded.
        }
        ((TextView) ViewUtils.findView(view, R.id.concept_title)).setText(this.title);
        TextView introView = (TextView) ViewUtils.findView(view, R.id.concept_content);
        // The intro is written only when it is non-empty, so an empty intro leaves the view's
        // existing text.
        if (!TextUtils.isEmpty(this.intro)) {
            introView.setText(this.intro);
        }
        TextView authorView = (TextView) ViewUtils.findView(view, R.id.concept_author);
        // The author, category and order lines each switch to GONE when their text is empty, so
        // the row shrinks instead of showing blanks.
        if (!TextUtils.isEmpty(this.author)) {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(this.author);
        } else {
            authorView.setVisibility(View.GONE);
        }
        TextView categoryView = (TextView) ViewUtils.findView(view, R.id.concept_category);
        TextView secondCategoryView = (TextView) ViewUtils.findView(view, R.id.concept_second_category);
        if (!TextUtils.isEmpty(this.category)) {
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(this.category);
        } else {
            // The second category view is hidden only here; when a category is present, its layout
            // visibility and text stay as they are.
            categoryView.setVisibility(View.GONE);
            secondCategoryView.setVisibility(View.GONE);
        }
        TextView orderView = (TextView) ViewUtils.findView(view, R.id.concept_order);
        if (!TextUtils.isEmpty(this.desc)) {
            orderView.setVisibility(View.VISIBLE);
            orderView.setText(this.desc);
        } else {
            orderView.setVisibility(View.GONE);
        }
        ViewUtils.findView(view, R.id.rl_single_book_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the stored id string directly, so the jump runs even when the id could
                // not be parsed for the cover.
                JumpUtil.openComicDetail(ComicReadEndSingleBookCard.this.getEvnetListener().getFromActivity(), String.valueOf(ComicReadEndSingleBookCard.this.comicId), (JumpActivityParameter) null, "7");
                RDM.stat("event_Z103", null, ReaderApplication.getApplicationImp());
            }
        });
        // Fires on every bind, so binding the same card again counts again, while event_Z103 above
        // counts taps.
        RDM.stat("event_Z102", null, ReaderApplication.getApplicationImp());
    }
}
