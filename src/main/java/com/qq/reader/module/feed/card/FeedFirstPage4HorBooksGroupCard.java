/*
 * Shows a feed card of four book entries in a row, each with a cover, a shortened title, an author
 * and a tag. parseData builds BookEntry objects into mBooks and succeeds only when at least four
 * are held. attachView binds four entries starting at mShownIndex; it collects the slot containers
 * in views and the bound entries in mShownItems for the exposure report. change moves the start on
 * by four for the next attachView. setBookType chooses the cover URL and type icon, and takes
 * effect on the next attachView.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.ChangeableFeedCard;
import com.qq.reader.module.feed.util.FeedTagUtils;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstPage4HorBooksGroupCard extends FeedBaseCard implements ChangeableFeedCard
{
    /**
     * attachView handles the value 1 only through its default branches: the icon and score are
     * left as they are and the cover URL is empty.
     */
    public static final int BOOK_TYPE_AUDIO = 1;
    public static final int BOOK_TYPE_COMIC = 2;
    public static final int BOOK_TYPE_NORMAL = 0;
    /**
     * Slot container ids in display order, indexed by the slot loop counter.
     */
    private int[] bookContainerIds = { R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include };
    /**
     * parseData appends to this list and never clears it.
     */
    private List<BookEntry> mBooks = new ArrayList();
    private int mBookType = 0;
    /**
     * Index in mBooks of the book for the first slot. It starts at 0, and only change() moves it.
     */
    private int mShownIndex;
    private List<BookEntry> mShownItems = new ArrayList();
    /**
     * Slot containers collected by the last attachView.
     */
    private ArrayList<View> views = new ArrayList();
    
    public FeedFirstPage4HorBooksGroupCard(NativePage page, String type)
    {
        super(page, type);
    }
    
    /**
     * Builds the same id:1|alg|, comma-joined report as the three-book card, from mShownItems. For
     * example, books 7 (alg x) and 9 (alg y) give "7:1|x|,9:1|y|". An entry whose stat_params were
     * absent reports an empty alg.
     */
    private void statAlgExpore()
    {
        int j = this.mShownItems.size();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < j)
        {
            BookEntry book = this.mShownItems.get(i);
            long l = book.bookId;
            String alg = book.alg;
            if (i == 0) {
                builder.append(l).append(":").append(1).append("|").append(alg).append("|");
            } else {
                builder.append(",").append(l).append(":").append(1).append("|").append(alg).append("|");
            }
            i += 1;
        }
        HashMap params = new HashMap();
        params.put("event_feed_exposure", builder.toString());
        StatisticsManager.getInstance().commit("event_feed_exposure", params);
    }
    
    @Override
    public void attachView()
    {
        statColumnExposure();
        ((CardTitle)ViewUtils.findView(getRootView(), R.id.card_title)).setCardTitle(0, this.mTitle, "", null);
        // Cleared so repeated attaches do not pile up containers.
        if (this.views.size() > 0) {
            this.views.clear();
        }
        this.mShownItems.clear();
        int startIndex = this.mShownIndex;
        for (int i = 0; i < 4; i++)
        {
            // Reading wraps to 0 past the end. parseData demands at least four books, so one pass
            // shows four different ones. With six books and mShownIndex 4 the slots show 4, 5, 0,
            // 1, and the index is restored to 4 after the loop.
            final BookEntry book = this.mBooks.get(this.mShownIndex);
            ViewGroup container = (ViewGroup)ViewUtils.findView(getRootView(), this.bookContainerIds[i]);
            this.views.add(container);
            ImageView cover = (ImageView)ViewUtils.findView(container, R.id.iv_cover);
            TextView name = (TextView)ViewUtils.findView(container, R.id.tv_bk_name);
            TextView author = (TextView)ViewUtils.findView(container, R.id.tv_bk_des);
            TextView score = (TextView)ViewUtils.findView(container, R.id.feed_books_score);
            ImageView typeIcon = (ImageView)ViewUtils.findView(container, R.id.type_icon);
            ImageView coverTag = (ImageView)ViewUtils.findView(container, R.id.concept_cover_tag);
            // Type 0 hides the type icon and shows the score; type 2 shows the comic icon and
            // hides the score; any other type leaves both as they are.
            switch (this.mBookType)
            {
            case 0: 
                typeIcon.setVisibility(View.GONE);
                score.setVisibility(View.VISIBLE);
                break;
            case 2: 
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.comic_book_icon);
                score.setVisibility(View.GONE);
                break;
            default: 
                break;
            }
            // A null entry hides its slot and still uses up one index.
            if (book != null)
            {
                statItemExposure("bid", String.valueOf(book.bookId), i);
                container.setVisibility(View.VISIBLE);
                // The cover URL stays empty for types other than 0 and 2.
                String str = "";
                if (this.mBookType == 0) {
                    str = DensityUtil.getBookCoverUrl(book.bookId);
                } else if (this.mBookType == 2) {
                    str = DensityUtil.getComicCoverUrl(book.bookId);
                }
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(str, cover, ImageOptions.getInstance().getCoverOptions());
                str = book.title;
                // Titles longer than six characters are cut to five plus an ellipsis
                if ((!TextUtils.isEmpty(str)) && (str.length() > 6)) {
                    str = str.substring(0, 5) + "...";
                }
                name.setText(str);
                author.setText(book.author);
                // The score is hidden for every bound book, after the type switch above.
                score.setVisibility(View.GONE);
                FeedTagUtils.showTag(coverTag, book.tagType, FeedTagUtils.DEFAULT_STYLE);
                container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The stat position is the book's index in the JSON list, not the slot. A
                        // book at list index 5 shown in slot 1 reports 5.
                        StatParams params = statItemClick("bid", String.valueOf(book.bookId), book.index);
                        JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.bookId), book.statParams, params.encode(), (Bundle) null, (JumpActivityParameter) null);
                    }
                });
                this.mShownItems.add(book);
            }
            else
            {
                container.setVisibility(View.GONE);
            }
            this.mShownIndex += 1;
            if (this.mShownIndex >= this.mBooks.size()) {
                this.mShownIndex = 0;
            }
        }
        // Only change() moves on to the next group.
        this.mShownIndex = startIndex;
        final CardMoreView moreView = (CardMoreView)ViewUtils.findView(getRootView(), R.id.more_view);
        // The more view is hidden when the content carried no qurl.
        if (TextUtils.isEmpty(this.mQURL))
        {
            moreView.setVisibility(View.GONE);
        }
        else
        {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        StatParams params = statItemClick("jump", null, -1);
                        // Runs the qurl with the click stat params added as the jump page path; an
                        // exception only prints its stack trace.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUtil.withJumpPagePath(mQURL, params.encode()));
                        return;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        statAlgExpore();
    }
    
    @Override
    public void change()
    {
        // With six books: from 0 it becomes 4, and the next attach shows 4, 5, 0, 1. The following
        // call gives 8, which is at least 6, so it resets to 0.
        this.mShownIndex += 4;
        if (this.mShownIndex >= this.mBooks.size()) {
            this.mShownIndex = 0;
        }
    }
    
    @Override
    public int getResLayoutId()
    {
        return R.layout.concept_firstpage_4_pic_layout;
    }
    
    /**
     * Accepts 0 for normal books and 2 for comics; the value is read only in attachView.
     */
    public void setBookType(int bookType)
    {
        this.mBookType = bookType;
    }
    
    @Override
    protected boolean parseData(JSONObject json)
        throws Exception
    {
        boolean parsed = false;
        if (json != null)
        {
            try
            {
                // If "content" is absent, the next line throws. The exception is caught below and
                // parseData returns false.
                json = json.optJSONObject("content");
                this.mTitle = json.optString("title");
                this.mQURL = json.optString("qurl");
                this.mCardStatInfo = new ClickStatInfo(json.optString("cid"));
                JSONArray bookList = json.optJSONArray("bookList");
                if ((bookList != null) && (bookList.length() > 0))
                {
                    int j = 0;
                    while (j < bookList.length())
                    {
                        BookEntry book = new BookEntry();
                        // Elements that are not objects are skipped, but j still counts them, so
                        // index keeps each book's JSON position.
                        JSONObject bookJson = bookList.optJSONObject(j);
                        if (bookJson != null)
                        {
                            book.title = bookJson.optString("title");
                            book.author = bookJson.optString("author");
                            book.intro = bookJson.optString("intro");
                            book.catelName = bookJson.optString("catel3name");
                            // The json variable is reused for stat_params. When it is absent, alg
                            // stays empty and statParams stays null.
                            json = bookJson.optJSONObject("stat_params");
                            if (json != null)
                            {
                                book.alg = json.optString("alg");
                                book.statParams = json.toString();
                            }
                            book.bookId = bookJson.optLong("bid");
                            book.freeFlag = bookJson.optInt("free");
                            book.tagType = FeedTagUtils.parseTagType(bookJson);
                            book.index = j;
                            this.mBooks.add(book);
                        }
                        j += 1;
                    }
                }
                // The count includes books kept from earlier parses, because mBooks is never
                // cleared.
                if ((this.mBooks != null) && (this.mBooks.size() >= 4)) {
                    parsed = true;
                }
            }
            catch (Exception e) {}
        }
        return parsed;
    }
    
    /**
     * One parsed book from bookList. Its index is the position in the JSON array, and it is used
     * as the click stat position.
     */
    private class BookEntry
    {
        String alg = "";
        String author;
        long bookId;
        String catelName;
        int freeFlag;
        int index;
        String intro;
        String statParams;
        String title;
        int tagType;
        
        private BookEntry() {}
    }
}
