/*
 * Shows a feed card with three book slots filled from a JSON book list, plus a title, an optional
 * subtitle taken from the pushName list, and an optional "more" link. parseData fills mTitle,
 * mQURL, mPushNames and mBookItems. attachView binds three books starting at mShownIndex and
 * reports exposure statistics. change moves mShownIndex on by three, so the next attachView shows
 * the next group. Tapping a slot opens that book's detail page, and tapping the more link runs the
 * qurl; both carry click stat params.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleFreeBookInfo;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.data.impl.ChangeableFeedCard;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstColumn3VerFreeListCard extends FeedMultiClickBaseCard implements ChangeableFeedCard
{
    /**
     * getViews returns the container's children only while this list is non-empty; nothing in this
     * class adds to it.
     */
    private ArrayList<JSONObject> jsonObjectArrayList = new ArrayList();
    /**
     * Subtitle texts from the "pushName" array. parseData appends to this list without clearing
     * it, so parsing twice repeats entries.
     */
    private ArrayList<String> mPushNames = new ArrayList();
    private ArrayList<BookItem> mBookItems = new ArrayList();
    private boolean mAttached = false;
    private CardTitle cardTitle;
    private TextView columnDes;
    /**
     * Index into mPushNames for the subtitle; the shown code leaves it at 0.
     */
    private int mCurPushNameIndex = 0;
    /**
     * Index in mBookItems of the book for the first slot. parseData resets it to 0 when a new
     * non-empty list arrives; only change() moves it.
     */
    private int mShownIndex;
    private String mTitle;
    /**
     * Books bound by the last attachView, in slot order; statAlgExpore reads them to build the
     * exposure report.
     */
    private List<BookItem> mShownItems = new ArrayList<BookItem>();
    
    public FeedFirstColumn3VerFreeListCard(NativePage page, String type)
    {
        super(page, type);
    }
    
    @Override
    public void attachView()
    {
        // The column exposure is reported before any slot is bound.
        statColumnExposure();
        this.mAttached = true;
        this.cardTitle = ((CardTitle)ViewUtils.findView(getRootView(), R.id.card_title));
        if (this.mPushNames.size() > 0) {
            this.cardTitle.setCardTitle(0, this.mTitle, this.mPushNames.get(this.mCurPushNameIndex), null);
        } else {
            this.cardTitle.setCardTitle(0, this.mTitle, "", null);
        }
        // Slots are kept in layout order, so i is both the slot index and the position passed to
        // the stat calls and goToDetail.
        ArrayList slots = new ArrayList();
        slots.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_1));
        slots.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_2));
        slots.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_3));
        // Cleared so the exposure report covers only this pass, not earlier attaches.
        this.mShownItems.clear();
        int startIndex = this.mShownIndex;
        for (int i = 0; i < 3; i++)
        {
            final SingleFreeBookInfo slot = (SingleFreeBookInfo)slots.get(i);
            // A slot view that is missing is skipped without advancing mShownIndex, so the next
            // slot takes that book.
            if (slot != null)
            {
                // mBookItems must hold at least one book here. Reading wraps to 0 past the end:
                // with five books and mShownIndex 3 the slots show books 3, 4, 0, and mShownIndex
                // is restored to 3 after the loop. A list shorter than three repeats books.
                final BookItem book = this.mBookItems.get(this.mShownIndex);
                slot.setBookInfo(book);
                statItemExposure("bid", String.valueOf(book.getBookId()), i);
                // Final copy of i for the click listener to capture.
                final int j = i;
                slot.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FeedFirstColumn3VerFreeListCard.this.goToDetail(book, j);
                    }
                });
                this.mShownItems.add(book);
                this.mShownIndex += 1;
                if (this.mShownIndex >= this.mBookItems.size()) {
                    this.mShownIndex = 0;
                }
            }
        }
        // Only change() moves on to the next group.
        this.mShownIndex = startIndex;
        View moreView = ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        if (moreView != null) {
            // The more link appears only when content
            // carried a non-empty qurl.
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
                            // Runs the qurl with the click stat params added as the jump page
                            // path; any exception is only logged.
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUtil.withJumpPagePath(mQURL, params.encode()), null);
                            return;
                        }
                        catch (Exception e)
                        {
                            Logger.w("FeedFirstColumn3VerFreeListCard", e.getMessage());
                        }
                    }
                });
            }
        }
        // Runs after the loop so the report lists every book bound in this pass.
        statAlgExpore();
    }
    
    @Override
    public void change()
    {
        // Adds one group of three, and resets to 0 instead of wrapping the remainder. With seven
        // books and mShownIndex 6 the result is 0, not 2.
        this.mShownIndex += 3;
        // With an empty list the index also returns to 0.
        if (this.mShownIndex >= this.mBookItems.size()) {
            this.mShownIndex = 0;
        }
    }
    
    @Override
    public int getResLayoutId()
    {
        return R.layout.feed_column_3ver_list_free_card_layout;
    }
    
    @Override
    protected void doClick(View view) {}
    
    @Override
    protected ArrayList<View> getViews()
    {
        ArrayList views = new ArrayList();
        if (this.jsonObjectArrayList.size() > 0)
        {
            Object container = (ViewGroup)ViewUtils.findView(getRootView(), R.id.view_container);
            int j = ((ViewGroup)container).getChildCount();
            int i = 0;
            while (i < j)
            {
                views.add(((ViewGroup)container).getChildAt(i));
                i += 1;
            }
        }
        return views;
    }
    
    @Override
    protected boolean parseData(JSONObject json)
        throws Exception
    {
        // Returns false when the object or its content is missing, or when no books are held.
        // An absent or empty bookList keeps the books already held.
        if (json != null)
        {
            // From here json refers to the "content" object, not the whole card object.
            json = json.optJSONObject("content");
            if (json != null)
            {
                this.mTitle = json.optString("title");
                this.mQURL = json.optString("qurl");
                // The "cid" value keys the card's click statistics.
                this.mCardStatInfo = new ClickStatInfo(json.optString("cid"));
                Object array = json.optJSONArray("pushName");
                int i;
                if ((array != null) && (((JSONArray)array).length() > 0))
                {
                    i = 0;
                    while (i < ((JSONArray)array).length())
                    {
                        this.mPushNames.add(((JSONArray)array).getString(i));
                        i += 1;
                    }
                }
                array = json.optJSONArray("bookList");
                if (array != null)
                {
                    int length = ((JSONArray)array).length();
                    if (length > 0)
                    {
                        // Old books are dropped only when the new bookList is non-empty.
                        if (this.mBookItems.size() > 0) {
                            this.mBookItems.clear();
                        }
                        // A new list is always shown from its first book.
                        this.mShownIndex = 0;
                        i = 0;
                        while (i < length)
                        {
                            JSONObject bookJson = ((JSONArray)array).getJSONObject(i);
                            BookItem book = new BookItem();
                            book.parseData(bookJson);
                            this.mBookItems.add(book);
                            i += 1;
                        }
                        return true;
                    }
                }
                return this.mBookItems.size() > 0;
            }
        }
        return false;
    }
    
    @Override
    public boolean swipeEnable()
    {
        return false;
    }
    
    private void statAlgExpore()
    {
        // Builds one entry per shown book in the form id:1|alg|, joined by commas. For books 101
        // (alg a) and 202 (alg b) the value is "101:1|a|,202:1|b|". It is committed even when no
        // book was shown.
        int j = this.mShownItems.size();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < j)
        {
            BookItem book = this.mShownItems.get(i);
            long l = book.getBookId();
            String alg = book.getAlg();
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
    
    private void goToDetail(BookItem book, int position)
    {
        try
        {
            // Records the click with the book id and slot position, then opens the detail page
            // with the book's own stat param string; any exception is only logged.
            StatParams params = statItemClick("bid", String.valueOf(book.getBookId()), position);
            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), book.getStatParamString(), params.encode(), (Bundle) null, (JumpActivityParameter) null);
            return;
        }
        catch (Exception e)
        {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }
}
