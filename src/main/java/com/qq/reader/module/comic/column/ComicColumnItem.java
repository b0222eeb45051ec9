/*
 * Represents one comic row in a list card. parseData maps the JSON into a comic info object with
 * Gson. bindView writes the title, intro, author, category, chapter text and cover into the row's
 * views, and doClick opens the comic detail page by id. parseData must run before bindView or
 * doClick, because both read the parsed info.
 */
package com.qq.reader.module.comic.column;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.CardListItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.view.QRImageView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicColumnItem extends CardListItem {
    /**
     * Application context used both for image loading and for the chapter format strings.
     */
    private Context appContext = ReaderApplication.getApplicationImp();
    private ComicColumnInfo comicInfo;

    @Override
    public void bindView(View view, int i, boolean flag) {
        TextView titleView = (TextView) ViewUtils.findView(view, R.id.concept_title);
        TextView contentView = (TextView) ViewUtils.findView(view, R.id.concept_content);
        TextView  authorView= (TextView) ViewUtils.findView(view, R.id.concept_author);
        TextView categoryView = (TextView) ViewUtils.findView(view, R.id.concept_category);
        TextView orderView=(TextView) ViewUtils.findView(view, R.id.concept_order);
        QRImageView coverImage = (QRImageView) ViewUtils.findView(view, R.id.concept_cover_img);
        titleView.setText(comicInfo.getTitle());
        contentView.setText(comicInfo.getIntro());
        authorView.setText(comicInfo.getAuthor());
        bindCategory(categoryView);
        orderView.setText(getChapterText());
       // The cover size comes from the image view's layout params and is used only when no custom
       // cover URL is given.
       int expectedWidth = coverImage.getLayoutParams().width;
        int expectedHeight = coverImage.getLayoutParams().height;
        // a cover url from the data wins over the one built from the comic id
        String expectCoverUrl = TextUtils.isEmpty(comicInfo.getCustomCoverUrl())?getCoverUrl(expectedWidth, expectedHeight): comicInfo.getCustomCoverUrl();
        ImageLoader.getInstance(appContext).displayImage(expectCoverUrl,
                coverImage, ImageOptions.getInstance().getCoverOptions());
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        Gson gson = new Gson();
        comicInfo= gson.fromJson(jSONObject.toString(), ComicColumnInfo.class);
    }

    /**
     * Hides the category view for an empty or null category instead of showing a blank label.
     */
    private void bindCategory(TextView view){
        String category = comicInfo.getCategory();
        if(TextUtils.isEmpty(category)){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
            view.setText(category);
        }
    }

    /**
     * Returns empty text for a zero or negative count. Otherwise the count fills the total-chapter
     * format when the comic is finished and the update-chapter format when it is not; for example,
     * 12 chapters on an unfinished comic uses the update string.
     */
    private String getChapterText(){
        return comicInfo.getChapterCount() <=0?"":String.format(comicInfo.isFinished()?appContext.getString(R.string.comic_column_total_chapter):appContext.getString(R.string.comic_column_update_chapter),comicInfo.getChapterCount());
    }
    private String getCoverUrl(int width,int height){
      return   DensityUtil.getComicCoverUrl(comicInfo.getId(),width,height);
    }

    @Override
    public void doClick(EventListener eventListener) {
        // A null listener makes the click do nothing.
        if (eventListener != null) {
            JumpUtil.openComicDetail(eventListener.getFromActivity(),String.valueOf(comicInfo.getId()),null);
        }
    }
}
