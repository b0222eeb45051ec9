/*
 * Builds a card that lists hot-comment books from JSON. parseData reads an icon URL, a title and a
 * "list" array, which Gson turns into SimpleBookInfo entries; it returns false when that list
 * comes back null or empty. attachView then clears the root LinearLayout and adds a title row, at
 * most three book rows filled by attachBookItemView, and an 8dp divider, and it logs a stat event.
 * Each row's cover URL is picked by book type in getCoverUrlById, and tapping a row opens its
 * qurl. attachView relies on parseData having filled bookInfoList first.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.bookcomment.model.SimpleBookInfo;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架热小说圈页卡
 * 如果是漫画，多一个漫画icon
 */

public class CommentSquareHotCommentCard extends BaseCard {

    private List<SimpleBookInfo> bookInfoList;  //书籍列表
    private String cardIconUrl;   //图标链接
    private String cardTitle;     //标题

    public CommentSquareHotCommentCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_hot_comment_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString yields an empty string for a missing key, which attachView treats as "no icon"
        // or "use the default title".
        cardIconUrl = json.optString("icon");
        cardTitle = json.optString("title");
        JSONArray array = json.optJSONArray("list");
        String list = array.toString();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<SimpleBookInfo>>() {
        }.getType();
        bookInfoList = gson.fromJson(list, type);

        // A null result (Gson on empty input) or an empty array both make parsing report failure.
        if(bookInfoList == null || bookInfoList.isEmpty()){
            return false;
        }
        return true;
    }

    @Override
    public void attachView() {
        LinearLayout container = (LinearLayout) getRootView();
        // Clearing first keeps repeated attachView calls from stacking duplicate title and book
        // rows.
        container.removeAllViews();

        View titleView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_square_column_title,null);
        container.addView(titleView);
        // These lookups search the container, so they find the views inside the title row that was
        // just added.
        ImageView cardIconImg = (ImageView) container.findViewById(R.id.iv_card_icon);
                TextView cardTitleTxt = (TextView) container.findViewById(R.id.tv_card_title);

        if(!TextUtils.isEmpty(cardIconUrl)){
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(cardIconUrl,cardIconImg, ImageOptions.getInstance().getDefaultOptions());
        }
        if(!TextUtils.isEmpty(cardTitle)){
            cardTitleTxt.setText(cardTitle);
        }else {
            cardTitleTxt.setText("书架热评区");
        }
        for (int i = 0; i < bookInfoList.size(); i++) {
            // The cap counts list indexes, not rows shown: for [null, a, b, c] the null entry uses
            // index 0, so only a and b appear.
            if(i >= 3){
                break;
            }
            View contentView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_comment_simple_info,null);

            // A null entry is skipped after its row was inflated, so that row is simply never
            // added.
            if(bookInfoList.get(i) == null){
                continue;
            }
            attachBookItemView(bookInfoList.get(i), contentView);
            container.addView(contentView);
        }

        View divider = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.localstore_card_divider,null);
        // The divider is full width and 8dp tall, converted to pixels.
        container.addView(divider,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(8.0F)));
        RDM.stat("event_Z184", null, ReaderApplication.getApplicationImp());
    }

    private void attachBookItemView(final SimpleBookInfo bookInfo, View rootView) {

        ImageView cover = (ImageView) rootView.findViewById(R.id.iv_book_cover);
        ImageView comicIcon = (ImageView) rootView.findViewById(R.id.comment_book_type_icon);
        TextView bookName = (TextView) rootView.findViewById(R.id.tv_book_name);

        TextView commentNumTag = (TextView) rootView.findViewById(R.id.tv_book_comment_tag);
        TextView commentNum = (TextView) rootView.findViewById(R.id.tv_book_comment_num);

        TextView bookFansTag = (TextView) rootView.findViewById(R.id.tv_book_fans_tag);
        TextView bookFansNum = (TextView) rootView.findViewById(R.id.tv_book_fans_num);

        TextView monthRankTag = (TextView) rootView.findViewById(R.id.tv_book_rank_tag);
        TextView monthRankNum = (TextView) rootView.findViewById(R.id.tv_book_rank_num);

        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(getCoverUrlById(bookInfo.getBookId(),bookInfo.getBookType()),cover, ImageOptions.getInstance().getDefaultOptions());
        bookName.setText(bookInfo.getBookName());

        // A comment count of -1 blanks the tag text but leaves the tag view in place, and hides
        // only the number.
        if(bookInfo.getCommentCount() == -1){
            commentNumTag.setText("");
            commentNum.setVisibility(View.GONE);
        }else {
            commentNumTag.setText("书评");
            commentNum.setVisibility(View.VISIBLE);
            commentNum.setText(NumberFormatUtils.formatCount(bookInfo.getCommentCount()));
        }

        // A fans count of -1 hides both the tag and the number, unlike the comment case above.
        if(bookInfo.getFansCount() == -1){
            bookFansTag.setVisibility(View.GONE);
            bookFansNum.setVisibility(View.GONE);
        }else {
            bookFansTag.setVisibility(View.VISIBLE);
            bookFansNum.setVisibility(View.VISIBLE);
            bookFansNum.setText(NumberFormatUtils.formatCount(bookInfo.getFansCount()));
        }

        // Any negative rank hides the rank, not only -1.
        if(bookInfo.getMonthRank() < 0){
            monthRankTag.setVisibility(View.GONE);
            monthRankNum.setVisibility(View.GONE);
        }else {
            monthRankTag.setVisibility(View.VISIBLE);
            monthRankNum.setVisibility(View.VISIBLE);
            monthRankNum.setText(NumberFormatUtils.formatCount(bookInfo.getMonthRank()));
        }

        // Type 3 is the same value that getCoverUrlById treats as a comic cover.
        if(bookInfo.getBookType() == 3){
            comicIcon.setImageResource(R.drawable.comic_book_icon);
            comicIcon.setVisibility(View.VISIBLE);
        }else {
            comicIcon.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure from URLCenter is printed and swallowed, so the click stat below is
                // still logged.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),bookInfo.getQurl());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                RDM.stat("event_Z185", null, ReaderApplication.getApplicationImp());
            }
        });
    }

    /**
     * Types 1, 2 and 3 pick book, audio and comic cover URLs; any other type leaves the URL empty.
     * The comic size is 41x54 dp converted to pixels.
     */
    private String getCoverUrlById(long bookId, int type) {
        String url = "";
        switch (type) {
            case 1:
                url = DensityUtil.getBookCoverUrl(bookId);
                break;
            case 2:
                url = DensityUtil.getAudioCoverUrl(bookId, false, 150);
                break;
            case 3:
                url = DensityUtil.getComicCoverUrl(bookId, DensityUtil.dip2px(41.0F), DensityUtil.dip2px(54.0F));
                break;
        }
        return url;
    }
}
