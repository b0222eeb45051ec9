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

/**
 * Feed card that shows three books at a time from the parsed bookList. change() moves the start
 * position so the next attach shows a later group.
 */
public class FeedFirstColumn3VerFreeListCard extends FeedMultiClickBaseCard implements ChangeableFeedCard
{
    private ArrayList<JSONObject> jsonObjectArrayList = new ArrayList();
    private ArrayList<String> mPushNames = new ArrayList();
    private ArrayList<BookItem> mBookItems = new ArrayList();
    private boolean mAttached = false;
    private CardTitle cardTitle;
    private TextView columnDes;
    /**
     * This private index is only ever 0 in this class, so the title always uses the first push
     * name.
     */
    private int mCurPushNameIndex = 0;
    private int mShownIndex;
    private String mTitle;
    private List<BookItem> mShownItems = new ArrayList<BookItem>();
    
    public FeedFirstColumn3VerFreeListCard(NativePage paramNativePage, String paramString)
    {
        super(paramNativePage, paramString);
    }
    
    @Override
    public void attachView()
    {
        statColumnExposure();
        this.mAttached = true;
        this.cardTitle = ((CardTitle)ViewUtils.findView(getRootView(), R.id.card_title));
        // Without push names the subtitle is set to an empty string.
        if (this.mPushNames.size() > 0) {
            this.cardTitle.setCardTitle(0, this.mTitle, this.mPushNames.get(this.mCurPushNameIndex), null);
        } else {
            this.cardTitle.setCardTitle(0, this.mTitle, "", null);
        }
        ArrayList localArrayList = new ArrayList();
        localArrayList.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_1));
        localArrayList.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_2));
        localArrayList.add((SingleFreeBookInfo)ViewUtils.findView(getRootView(), R.id.body_layout_3));
        // Cleared on every attach so statAlgExpore reports only the books bound in this pass.
        this.mShownItems.clear();
        int startIndex = this.mShownIndex;
        for (int i = 0; i < 3; i++)
        {
            final SingleFreeBookInfo localSingleFreeBookInfo = (SingleFreeBookInfo)localArrayList.get(i);
            // A missing slot view is skipped and does not advance mShownIndex.
            if (localSingleFreeBookInfo != null)
            {
                // mBookItems must hold at least one book here. Reading wraps to 0 past the end:
                // with five books and mShownIndex 3 the slots show books 3, 4, 0, and mShownIndex
                // is restored to 3 after the loop. A list shorter than three repeats books.
                final BookItem localBookItem = this.mBookItems.get(this.mShownIndex);
                localSingleFreeBookInfo.setBookInfo(localBookItem);
                statItemExposure("bid", String.valueOf(localBookItem.getBookId()), i);
                // This copy of the loop counter lets the listener capture the slot position, 0 to
                // 2.
                final int j = i;
                localSingleFreeBookInfo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View paramAnonymousView)
                    {
                        FeedFirstColumn3VerFreeListCard.this.goToDetail(localBookItem, j);
                    }
                });
                this.mShownItems.add(localBookItem);
                this.mShownIndex += 1;
                if (this.mShownIndex >= this.mBookItems.size()) {
                    this.mShownIndex = 0;
                }
            }
        }
        // Only change() moves on to the next group.
        this.mShownIndex = startIndex;
        View localView = ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        if (localView != null) {
            // The more link appears only when content
            // carried a non-empty qurl.
            if (TextUtils.isEmpty(this.mQURL))
            {
                localView.setVisibility(View.GONE);
            }
            else
            {
                localView.setVisibility(View.VISIBLE);
                localView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View paramAnonymousView)
                    {
                        try
                        {
                            // Position -1 marks the more link rather than a book slot. The stat
                            // params are appended to the qurl before it is opened.
                            StatParams localStatParams = statItemClick("jump", null, -1);
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUtil.withJumpPagePath(mQURL, localStatParams.encode()), null);
                            return;
                        }
                        catch (Exception e)
                        {
                            // Failures are logged and the click does nothing more.
                            Logger.w("FeedFirstColumn3VerFreeListCard", e.getMessage());
                        }
                    }
                });
            }
        }
        // Must run after the slot loop, since it reads mShownItems.
        statAlgExpore();
    }
    
    @Override
    public void change()
    {
        // Adds one group of three, and resets to 0
        // instead of wrapping the remainder. With seven books and mShownIndex 6 the result is 0,
        // not 2.
        this.mShownIndex += 3;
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
    protected void doClick(View paramView) {}
    
    @Override
    protected ArrayList<View> getViews()
    {
        ArrayList localArrayList = new ArrayList();
        if (this.jsonObjectArrayList.size() > 0)
        {
            Object localObject = (ViewGroup)ViewUtils.findView(getRootView(), R.id.view_container);
            int j = ((ViewGroup)localObject).getChildCount();
            int i = 0;
            while (i < j)
            {
                localArrayList.add(((ViewGroup)localObject).getChildAt(i));
                i += 1;
            }
        }
        return localArrayList;
    }
    
    @Override
    protected boolean parseData(JSONObject paramJSONObject)
        throws Exception
    {
        // Returns false when the object or its content is missing, or when no books are held.
        // An absent or empty bookList keeps the books already held.
        if (paramJSONObject != null)
        {
            paramJSONObject = paramJSONObject.optJSONObject("content");
            if (paramJSONObject != null)
            {
                this.mTitle = paramJSONObject.optString("title");
                this.mQURL = paramJSONObject.optString("qurl");
                this.mCardStatInfo = new ClickStatInfo(paramJSONObject.optString("cid"));
                Object localObject = paramJSONObject.optJSONArray("pushName");
                int i;
                if ((localObject != null) && (((JSONArray)localObject).length() > 0))
                {
                    i = 0;
                    while (i < ((JSONArray)localObject).length())
                    {
                        // Push names are appended without clearing, so on a repeated parse the
                        // earlier names stay first.
                        this.mPushNames.add(((JSONArray)localObject).getString(i));
                        i += 1;
                    }
                }
                localObject = paramJSONObject.optJSONArray("bookList");
                if (localObject != null)
                {
                    int length = ((JSONArray)localObject).length();
                    if (length > 0)
                    {
                        // Old books are dropped only when the new list is non-empty.
                        if (this.mBookItems.size() > 0) {
                            this.mBookItems.clear();
                        }
                        this.mShownIndex = 0;
                        i = 0;
                        while (i < length)
                        {
                            JSONObject localJSONObject = ((JSONArray)localObject).getJSONObject(i);
                            BookItem localBookItem = new BookItem();
                            localBookItem.parseData(localJSONObject);
                            this.mBookItems.add(localBookItem);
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
    
    /**
     * Each shown book becomes "bid:1|alg|", and the entries are joined by commas. Books 11 (alg
     * "a") and 22 (alg "b") give "11:1|a|,22:1|b|".
     */
    private void statAlgExpore()
    {
        int j = this.mShownItems.size();
        StringBuilder localStringBuilder = new StringBuilder();
        int i = 0;
        while (i < j)
        {
            BookItem localBookItem = this.mShownItems.get(i);
            long l = localBookItem.getBookId();
            String str = localBookItem.getAlg();
            if (i == 0) {
                localStringBuilder.append(l).append(":").append(1).append("|").append(str).append("|");
            } else {
                localStringBuilder.append(",").append(l).append(":").append(1).append("|").append(str).append("|");
            }
            i += 1;
        }
        HashMap localHashMap = new HashMap();
        localHashMap.put("event_feed_exposure", localStringBuilder.toString());
        StatisticsManager.getInstance().commit("event_feed_exposure", localHashMap);
    }
    
    private void goToDetail(BookItem paramBookItem, int paramInt)
    {
        try
        {
            // The stat position is the slot, 0 to 2, not the book's place in bookList.
            StatParams localStatParams = statItemClick("bid", String.valueOf(paramBookItem.getBookId()), paramInt);
            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(paramBookItem.getBookId()), paramBookItem.getStatParamString(), localStatParams.encode(), (Bundle) null, (JumpActivityParameter) null);
            return;
        }
        catch (Exception e)
        {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }
}
