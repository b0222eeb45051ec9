/*
 * Renders a book recommendation card with one featured book and a four-book grid, in one of two
 * modes fixed at construction. Feed mode keeps its own book and recommendation-phrase lists and
 * can rotate which five books are shown. Non-feed mode uses the base class item list. parseData
 * fills the state for the active mode. attachView picks the matching title bar, hides every area,
 * then fills the featured book, the grid, the "more" view, the click listeners and the exposure
 * stats. change() moves five cover indices forward through mBookItems and refills the views only
 * after attachView has run, and doClick maps each tapped area back to one of those indices.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.FeedMultiClickBaseCard;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.data.impl.ChangeableFeedCard;
import com.qq.reader.module.feed.helper.CornerMarkHelper;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑推荐样式2
 */
public class FeedEditorRecommend4GirlCard extends FeedMultiClickBaseCard implements ChangeableFeedCard 
{

    /**
     * Key for the card title in both modes; in feed mode it is read from the "content" object, in
     * non-feed mode from the top-level object.
     */
    protected static final String JSON_KEY_TITLE = "title"; //标题
    /**
     * Read as an array of phrases in feed mode and as a single string in non-feed mode.
     */
    protected static final String JSON_KEY_PROMOTION_NAME = "pushName"; //推荐语/活动名称

    private String mQurl;    // feed版本中表示跳转更多url
    private String mTitle; //feed版本中的标题
    /**
     * Used by change() as the wrap-around bound for mCurPushNameIndex; phrases rotate only when it
     * is greater than 1.
     */
    private int mTotalPushNameIndex; //feed版本中推荐语个数
    
    /**
     * Every display area, all set INVISIBLE by initAllViews before filling; the fill methods and
     * setMoreView then reveal only the areas that have data.
     */
    private int[] areaResIds = { R.id.single_book_info,
                                 R.id.section_1, 
                                 R.id.section_2, 
                                 R.id.section_3, 
                                 R.id.section_4,
                                 R.id.more_view};

    
    /**
     * Views that receive the debounced click listener; doClick switches on these ids, so the last
     * entry is the "more" button rather than the more_view container.
     */
    private int[] clickableAreaResIds = {R.id.single_book_info, 
                                         R.id.section_1, 
                                         R.id.section_2, 
                                         R.id.section_3, 
                                         R.id.section_4, 
                                         R.id.concept_more_button};
    
    /**
     * Grid slots in display order; slot i shows the book at card position i + 1, because position
     * 0 is the featured book.
     */
    private int[] sectionResIds = {  R.id.section_1, 
                                     R.id.section_2, 
                                     R.id.section_3, 
                                     R.id.section_4};

    /**
     * Set only by the three-argument constructor and never changed afterwards, so it decides which
     * branch every other method takes.
     */
    private boolean isUsedAsFeedCard = false; // 是否用于feed
    private ArrayList<BookItem> mBookItems = new ArrayList<BookItem>(); //feed版本中书籍列表
    private ArrayList<String> mPushNames = new ArrayList<String>(); //feed版本中推荐语列表


    /**
     * Positions in mBookItems of the books shown in the featured slot and grid slots 1 to 4. They
     * are reset to 0 to 4 by parseData and advanced by change(). In non-feed mode mBookItems stays
     * empty, so they stay 0 to 4, which also index the item list.
     */
    private int coverIndex1 = 0; //封面位置1
    private int coverIndex2 = 1; //2
    private int coverIndex3 = 2;
    private int coverIndex4 = 3;
    private int coverIndex5 = 4;

    /**
     * Index into mPushNames of the phrase shown as the feed title intro; change() advances it, and
     * attachView reads it.
     */
    private int mCurPushNameIndex = 0;
    /**
     * Set in attachView so that change() refills the book views only once they exist.
     */
    private boolean mAttached = false;

    /**
     * 非feed 版本的构造函数
     */
    public FeedEditorRecommend4GirlCard(NativePage bindPage, String showType)
    {
        super(bindPage, showType);
		// The flag is still false here, so this constructor always enables the divider.
		if(!isUsedAsFeedCard)
			setShowDivider(true);
    }

    /**
     * feed 版本的构造函数
     * @param isFeedCard 是否用于feed
     */
    public FeedEditorRecommend4GirlCard(NativePage bindPage, String showType, boolean isFeedCard)
    {
        super(bindPage, showType);
        isUsedAsFeedCard = isFeedCard;
		// Only non-feed cards force the divider on; feed cards keep whatever the base class sets.
		if(!isUsedAsFeedCard)
			setShowDivider(true);
    }
    
    /**
     * Each area passes its cover index, which chooses the book, and a fixed stat position: 0 for
     * the featured book, 1 to 4 for the grid. Feed mode also logs one event for the featured book
     * and another for any grid book.
     */
    @Override
    protected void doClick(View view)
    {
        switch (view.getId())
        {
        case R.id.single_book_info:
            jumpBookDetail(coverIndex1, 0);
            if(isUsedAsFeedCard)
            {
                RDM.stat("event_F11", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            break;
        case R.id.section_1:
            jumpBookDetail(coverIndex2, 1);
            if(isUsedAsFeedCard)
            {
                RDM.stat("event_F13", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            break;
        case R.id.section_2:
            jumpBookDetail(coverIndex3, 2);
            if(isUsedAsFeedCard)
            {
                RDM.stat("event_F13", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            break;
        case R.id.section_3:
            jumpBookDetail(coverIndex4, 3);
            if(isUsedAsFeedCard)
            {
                RDM.stat("event_F13", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            break;
        case R.id.section_4:
            jumpBookDetail(coverIndex5, 4);
            if(isUsedAsFeedCard)
            {
                RDM.stat("event_F13", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            break;
        // Feed mode builds its own jump URL from mQurl; non-feed mode uses the configured more
        // action.
        case R.id.concept_more_button:
            if(isUsedAsFeedCard)
            {
                if (!TextUtils.isEmpty(mQurl))
                {
                    try
                    {
                        //先拼接当前展示的5本书，再拼接其余书籍
                        StringBuilder qurl = new StringBuilder(mQurl);
                        // Requires at least five books; with fewer, get throws, the catch below
                        // swallows it and no jump happens.
                        qurl.append("&bids=").append(mBookItems.get(coverIndex1).getBookId()).append(",");
                        qurl.append(mBookItems.get(coverIndex2).getBookId()).append(",");
                        qurl.append(mBookItems.get(coverIndex3).getBookId()).append(",");
                        qurl.append(mBookItems.get(coverIndex4).getBookId()).append(",");
                        qurl.append(mBookItems.get(coverIndex5).getBookId());
                        // Appends the books that are not on screen, in list order, after the five
                        // shown ones. With 8 books and covers 5,6,7,0,1, the loop adds 2, 3 and
                        // then 4; num reaches 7 (size - 1) at j = 4, so the loop stops after that
                        // append.
                        if(mBookItems.size() > 5)
                        {
                            int num = 5;
                            for (int j = 0; j < mBookItems.size(); j++) {
                                if(j != coverIndex1 && j != coverIndex2 && j != coverIndex3 && j != coverIndex4 && j != coverIndex5)
                                {
                                    if(num >= mBookItems.size()-1)
                                    {
                                        qurl.append(",").append(mBookItems.get(j).getBookId());
                                        break;
                                    }
                                    qurl.append(",").append(mBookItems.get(j).getBookId());
                                    num++;
                                }
                            }
                        }
                        // The "more" click stat is encoded into the jump URL's page path.
                        StatParams statParams = statItemClick("more", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                StatUtil.withJumpPagePath(qurl.toString(), statParams.encode()), null);

                        RDM.stat("event_F16", null, ReaderApplication.getApplicationImp().getApplicationContext());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            else
            {
                // Passes the currently shown title to the target page under LOCAL_STORE_IN_TITLE
                // before jumping.
                Bundle bundle = mMoreAction.getJumpData().getBundle();
                if (null != bundle)
                {
                    bundle.putString("LOCAL_STORE_IN_TITLE", mShowTitle);
                }
                mMoreAction.doJump(getEvnetListener());
            }
            break;
        default:
            break;

        }

    }
    
    /**
     * 用于需要设置点击事件的元控件列表
     */
    @Override
    protected ArrayList<View> getViews()
    {
        // Looks up each id under the root view, in clickableAreaResIds order; both
        // setOnClickListener and clearOnclickListener use this list.
        ArrayList<View> list = new ArrayList<View>();
        for (int i = 0; i < clickableAreaResIds.length; i++)
        {
            list.add(ViewUtils.findView(getRootView(), clickableAreaResIds[i]));
        }
        return list;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.feed_editor_recommend_girl;
    }

    @Override
    public void attachView()
    {
        // Set first, so later change() calls know the views are ready to refill.
        mAttached = true;
        statColumnExposure();
        CardTitle cardTitle = (CardTitle) ViewUtils.findView(getRootView(), R.id.card_title);
        TextView mCardTitle = (TextView) ViewUtils.findView(getRootView(), R.id.feed_cardtitle_title);
        TextView mCardIntroduction = (TextView) ViewUtils.findView(getRootView(), R.id.feed_cardtitle_introduction);
        View feedLayout = ViewUtils.findView(getRootView(), R.id.feed_card_title);
        // Feed mode uses its own title row, showing the current phrase as the intro or hiding the
        // intro when there are no phrases. Non-feed mode uses CardTitle with the show title and
        // promotion name.
        if(isUsedAsFeedCard)
        {
            feedLayout.setVisibility(View.VISIBLE);
            cardTitle.setVisibility(View.GONE);
            if(mPushNames.size() > 0)
            {
                mCardTitle.setText(mTitle);
                mCardIntroduction.setVisibility(View.VISIBLE);
                mCardIntroduction.setText(mPushNames.get(mCurPushNameIndex));
            }
            else
            {
                mCardTitle.setText(mTitle);
                mCardIntroduction.setVisibility(View.GONE);
            }
            setTextBold(mCardTitle);
        }
        else
        {
            feedLayout.setVisibility(View.GONE);
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setCardTitle(0, mShowTitle, mPromotionName, null);
        }
        
        //初始化所有view的可见性
        initAllViews();
        
        fillSingleBookInfo();
        fillGridBookInfo();
        
        
        setMoreView();
        
        setOnClickListener();
        showStatics();
        // Feed mode logs a show-flag event only for flag values 2 and 3, then reports the
        // algorithm exposure.
        if(isUsedAsFeedCard)
        {
            int showFlag = AppConfig.FeedConfig.getFeedShowFlag(ReaderApplication.getApplicationImp());
            if(showFlag == 2)
            {
                RDM.stat("event_F8", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            else if(showFlag == 3)
            {
                RDM.stat("event_F9", null, ReaderApplication.getApplicationImp().getApplicationContext());
            }
            statExposure();
        }
    }


    /**
     * Commits at most once per mIsNeedStatAlg cycle. change() sets the flag again, so each rotated
     * set of books is reported once. Nothing is committed when the stat string is empty.
     */
    private void statExposure() {
        if (mIsNeedStatAlg) {
            String exposureAlgString = getFeedStatString();
            if (!TextUtils.isEmpty(exposureAlgString)){
                HashMap<String,String> map = new HashMap<>();
                map.put("event_feed_exposure", exposureAlgString);
                StatisticsManager.getInstance().commit("event_feed_exposure", map);
            }
            mIsNeedStatAlg = false;
        }
    }

    /**
     * Builds one "id:1|alg|" entry per displayed book, in slot order, joined by commas. Two shown
     * books with ids 11 and 22 and algs a and b give "11:1|a|,22:1|b|". The result is empty when
     * there are fewer than five books.
     */
    private String getFeedStatString (){
        String exposureAlgString  = "";
        if(mBookItems != null && mBookItems.size() >= 5) {
            StringBuilder bookIds = new StringBuilder();
            for (int i = 0; i < 5 && i <= mBookItems.size() - 1; i++) {
                BookItem book = null;
                if(i == 0){
                    book = mBookItems.get(coverIndex1);
                }else if (i == 1){
                    book = mBookItems.get(coverIndex2);
                }else if (i == 2){
                    book = mBookItems.get(coverIndex3);
                }else if (i == 3){
                    book = mBookItems.get(coverIndex4);
                }else{
                    book = mBookItems.get(coverIndex5);
                }
                if (book != null){
                    long id = book.getBookId();
                    String bid = book.getAlg();
                    if(i == 0) {
                        bookIds.append(id).append(":").append("1").append("|").append(bid).append("|");
                    }else{
                        bookIds.append(",").append(id).append(":").append("1").append("|").append(bid).append("|");
                    }
                }
            }
            exposureAlgString = bookIds.toString();
        }
        return  exposureAlgString;
    }


    /**
     * Feed data is accepted only for style 8. Both lists and all rotation indices are reset before
     * reading, so a re-parse starts again at the first five books.
     */
    @Override
    protected boolean parseData(JSONObject dataObject) throws Exception {
        
        //feed
        if(isUsedAsFeedCard)
        {
            int cardStyle = dataObject.optInt("style");
            if(cardStyle != 8)
            {
                return false;
            }
            
            if(mBookItems.size() > 0)
            {
                mBookItems.clear();
            }
            
            if(mPushNames.size() > 0)
            {
                mPushNames.clear();
            }
            coverIndex1 = 0;
            coverIndex2 = 1;
            coverIndex3 = 2;
            coverIndex4 = 3;
            coverIndex5 = 4;
            mCurPushNameIndex = 0;
            
            // A missing "content" object still returns true, leaving the lists empty and the title
            // and URL unchanged.
            JSONObject dataContent = dataObject.optJSONObject("content");
            if (dataContent != null)
            {
                mTitle = dataContent.optString(JSON_KEY_TITLE);
                mQurl = dataContent.optString("qurl"); //获取跳转qurl
                JSONArray datas = dataContent.optJSONArray("bookList");
                for (int i = 0; datas != null && i < datas.length(); i++)
                {
                    BookItem item = new BookItem();
                    item.parseData(datas.optJSONObject(i));
                    mBookItems.add(item);
                }
                
                //获取大家推荐语
                JSONArray pushNames = dataContent.optJSONArray(JSON_KEY_PROMOTION_NAME);
                if(pushNames != null && pushNames.length() > 0)
                {
                    for(int i = 0; i < pushNames.length(); i++)
                    {
                        // Phrases are kept in server order; mTotalPushNameIndex equals their
                        // count.
                        mPushNames.add(pushNames.getString(i));
                    }
                    mTotalPushNameIndex = pushNames.length();
                }
                else
                {
                    mTotalPushNameIndex = 0;
                }

                // Card-level stat info keyed by the content's "cid".
                mCardStatInfo = new ClickStatInfo(dataContent.optString("cid"));
            }
        }else //非feed
        {
            mServerTitle = dataObject.optString(JSON_KEY_TITLE);
            mPromotionName = dataObject.optString(JSON_KEY_PROMOTION_NAME);
            // Clears any previous items so that a re-parse does not append to old data.
            List<BaseItem> items = getItemList();
            if (items != null)
            {
                items.clear();
            }
            else
            {
                items = new ArrayList<BaseItem>();
            }
            JSONArray datas = dataObject.optJSONArray("bookList");
            for (int i = 0; datas != null && i < datas.length(); i++)
            {
                BookItem item = new BookItem();
                item.parseData(datas.optJSONObject(i));
                addItem(item);
            }

            // The data is accepted only when the item list holds at least mDispaly entries, the
            // display count set through setDisplay.
            return items.size() >= mDispaly;
        }
        return true;
    }

    /**
     * 设置"更多"
     */
    private void setMoreView()
    {
        // Feed mode shows "more" only when a jump URL was parsed. Non-feed mode shows it only when
        // a more action exists and there are more items than are displayed.
        CardMoreView cardMoreView = (CardMoreView) ViewUtils.findView(getRootView(), R.id.more_view);
        if(isUsedAsFeedCard)
        {
            if (TextUtils.isEmpty(mQurl))
            {
                cardMoreView.setVisibility(View.GONE);
            }
            else
            {
                cardMoreView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mMoreAction == null || getItemList().size() <= mDispaly)
            {
                cardMoreView.setVisibility(View.GONE);
            }
            else
            {
                cardMoreView.setVisibility(View.VISIBLE);
                cardMoreView.setText(mMoreAction.displayName);
            }
        }
        // The "more" exposure is recorded whether or not the view ended up visible.
        statItemExposure("more", null, -1);

    }

    /**
     * 设置展示个数
     * @param display
     */
    public void setDisplay(int display)
    {
        // Read by parseData as the minimum item count and by setMoreView as the threshold above
        // which "more" appears.
        mDispaly = display;
    }

    /**
     * 初始化所有负责展示的view
     */
    private void initAllViews()
    {
        for (int i=0; i < areaResIds.length; i++)
        {
            ViewUtils.findView(getRootView(), areaResIds[i]).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 填充单书信息
     */
    private void fillSingleBookInfo()
    {
        // Feed mode shows the book at coverIndex1; non-feed mode always shows item 0. Either way,
        // the exposure is logged at position 0.
        BookItem bookItem = null;
        if(isUsedAsFeedCard)
        {
            if(mBookItems != null && mBookItems.size() > 0)
            {
                SingleBookInfo singleBookInfo = (SingleBookInfo) ViewUtils.findView(getRootView(), R.id.single_book_info);
                bookItem = mBookItems.get(coverIndex1);
                singleBookInfo.setBookInfoCategoryLv2(bookItem);
                singleBookInfo.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            List<BaseItem> itemList = getItemList();
            if (itemList != null && itemList.size() > 0)
            {
                SingleBookInfo singleBookInfo = (SingleBookInfo) ViewUtils.findView(getRootView(), R.id.single_book_info);
                bookItem = (BookItem) itemList.get(0);
                singleBookInfo.setBookInfoCategoryByCategoryType(bookItem, getCategoryType());
                singleBookInfo.setVisibility(View.VISIBLE);
            }
        }
        if(bookItem != null)
        {
            statItemExposure("bid", String.valueOf(bookItem.getBookId()), 0);
        }
    }

    /**
     * 填充网格书籍信息
     */
    private void fillGridBookInfo()
    {
        // In feed mode slot k is filled only when the list has more than k books. With five or
        // fewer books the indices are still 0 to 4, so each get stays in range.
        if(isUsedAsFeedCard)
        {
            if(mBookItems != null)
            {
                int bookCount = mBookItems.size();
                if(bookCount > 1)
                {
                    fillSingleGridBookInfo(ViewUtils.findView(getRootView(), sectionResIds[0]), mBookItems.get(coverIndex2), 1);
                }
                if(bookCount > 2)
                {
                    fillSingleGridBookInfo(ViewUtils.findView(getRootView(), sectionResIds[1]), mBookItems.get(coverIndex3), 2);
                }
                if(bookCount > 3)
                {
                    fillSingleGridBookInfo(ViewUtils.findView(getRootView(), sectionResIds[2]), mBookItems.get(coverIndex4), 3);
                }
                if(bookCount > 4)
                {
                    fillSingleGridBookInfo(ViewUtils.findView(getRootView(), sectionResIds[3]), mBookItems.get(coverIndex5), 4);
                }
            }
        }
        else
        {
            List<BaseItem> itemList = getItemList();
            // Item i + 1 goes to section i, bounded by both the item count and the four sections;
            // 3 items fill sections 0 and 1 only.
            for(int i=0; itemList != null && i < itemList.size() - 1 && i < sectionResIds.length; i++)
            {
                fillSingleGridBookInfo(ViewUtils.findView(getRootView(), sectionResIds[i]), itemList.get(i+1), i + 1);
            }
        }
    }

    /**
     * The cover URL is derived from the book id. The area becomes visible only after it is filled
     * and its exposure is logged at the given position.
     */
    private void fillSingleGridBookInfo(View area, BaseItem item, int index)
    {
        BookItem bookItem = (BookItem) item;
        
        ImageView bookImgView = (ImageView) ViewUtils.findView(area, R.id.img_book_cover);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(bookItem.getBookId()), bookImgView, ImageOptions.getInstance().getCoverOptions());
        ImageView cornerMarker = (ImageView) ViewUtils.findView(area, R.id.img_concept_cover_tag);
        CornerMarkHelper.showCornerMark(cornerMarker, ((BookItem)item).getCornerMark(), CornerMarkHelper.DEFAULT_STYLE);

        TextView mTitleView = (TextView) ViewUtils.findView(area, R.id.tv_title);
        String title = bookItem.getTitle();
        if(!TextUtils.isEmpty(title))
        {
            // A title longer than 6 characters keeps its first 5 characters plus "..."; a title of
            // exactly 6 characters is shown whole. An empty title leaves the view's text
            // unchanged.
            if(title.length() > 6)
            {
                title = title.substring(0, 5) + "...";
            }
            mTitleView.setText(title);
        }

        TextView mAuthorView = (TextView) ViewUtils.findView(area, R.id.tv_author);
        mAuthorView.setText(bookItem.getAuthor());

        statItemExposure("bid", String.valueOf(bookItem.getBookId()), index);
        area.setVisibility(View.VISIBLE);
    }
    

    
    /**
     * 根据选中的索引跳转对应的图书详情
     * @param which 封面“位置”索引
     */
    private void jumpBookDetail(int which, int position)
    {
        // An index beyond the list is ignored without a jump. Feed mode opens details with JSON
        // extra info through goToDetail, while non-feed mode passes the item's own stat param
        // string.
        if(isUsedAsFeedCard)
        {
            if(mBookItems != null)
            {
                if(which < mBookItems.size())
                {
                    BookItem bookItem = mBookItems.get(which);

                    StatParams stateInfo = statItemClick("bid", String.valueOf(bookItem.getBookId()), position);
                    goToDetail(bookItem, stateInfo.encode());
                }
            }
        }
        else
        {
            List<BaseItem> itemList = getItemList();
            if (itemList != null)
            {
                if (which < itemList.size())
                {
                    BookItem bookItem = (BookItem) itemList.get(which);

                    StatParams stateInfo = statItemClick("bid", String.valueOf(bookItem.getBookId()), position);
                    JumpUtil.openBookDetail(getEvnetListener()
                                    .getFromActivity(),
                            String.valueOf(bookItem.getBookId()),
                            bookItem.mStatParamString,
                            stateInfo.encode(), (Bundle) null, (JumpActivityParameter) null);
                }

            }
        }

        // Runs even when no jump happened; it logs only for non-feed cards.
        clickStatics();
    }


    /**
     * 消除对应的view点击事件
     */
    private void clearOnclickListener()
    {
        // Removes the listener from each clickable view; a failure on one view is logged and the
        // loop continues.
        ArrayList<View> viewList = getViews();
        for (int i = 0; viewList != null && i < viewList.size(); i++)
        {
            try
            {
                viewList.get(i).setOnClickListener(null);
            }
            catch (Exception e)
            {
                Logger.e("Error", e.getMessage());
            }
        }
    }

    /**
     * 设置对应的view的点击事件
     */
    private void setOnClickListener()
    {
        // Each view gets a debounced listener that routes to doClick. A view that findView cannot
        // find throws inside the try, and the loop goes on with the remaining views.
        ArrayList<View> viewList = getViews();
        for (int i = 0; viewList != null && i < viewList.size(); i++)
        {
            try
            {
                viewList.get(i).setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View v)
                    {
                        doClick(v);
                    }

                });
            }
            catch (Exception e)
            {
                Logger.e("Error", e.getMessage());
            }
        }
    }

    /**
     * Marks the next exposure for reporting, then, only when there are more than five books, moves
     * the five indices to the five positions after coverIndex5, wrapping to 0 at the list size.
     * With 7 books, 0..4 becomes 5,6,0,1,2 and then 3,4,5,6,0.
     */
    @Override
    public void change()
    {
        mIsNeedStatAlg = true;
        int count = mBookItems.size();
        if(count > 5)
        {
            coverIndex1 = coverIndex5 + 1;
            if(coverIndex1 == count)
            {
                coverIndex1 = 0;
            }
            
            coverIndex2 = coverIndex1 + 1;
            if(coverIndex2 == count)
            {
                coverIndex2 = 0;
            }
            
            coverIndex3 = coverIndex2 + 1;
            if(coverIndex3 == count)
            {
                coverIndex3 = 0;
            }
            coverIndex4 = coverIndex3 + 1;
            if(coverIndex4 == count)
            {
                coverIndex4 = 0;
            }
            coverIndex5 = coverIndex4 + 1;
            if(coverIndex5 == count)
            {
                coverIndex5 = 0;
            }
            if(mAttached)
            {
                fillSingleBookInfo();
                fillGridBookInfo();
            }
        }

        
        //改变推荐语
        if(mTotalPushNameIndex > 1)
        {
            mCurPushNameIndex++;
            if(mCurPushNameIndex == mTotalPushNameIndex)
            {
                mCurPushNameIndex = 0;
            }
        }
    }


    /**
     * Always false, so this card is never swipeable.
     */
    @Override
    public boolean swipeEnable()
    {
        return false;
    }
    
    /**
     * Logs a per-card show event, for non-feed cards only.
     */
    private void showStatics()
    {
        if(!isUsedAsFeedCard)
        {
            RDM.stat("event_shown_" + getCardId(), null, ReaderApplication.getApplicationImp());
        }
    }
    
    /**
     * Logs a per-card click event, for non-feed cards only.
     */
    private void clickStatics()
    {
        if(!isUsedAsFeedCard)
        {
            RDM.stat("event_clicked_" + getCardId(), null, ReaderApplication.getApplicationImp());
        }
    }
    
    /**
     * Sends the book id, as both ext_info_id and itemid, along with alg and origin as JSON extra
     * info; any failure while building or jumping is logged.
     */
    private void goToDetail(BookItem book, String stateInfo)
    {
        try
        {
            JSONObject param = new JSONObject();
            param.put("ext_info_id", book.getBookId());
            param.put("itemid", book.getBookId());
            param.put("alg", book.getAlg());
            param.put("origin", book.getOrigin());

            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), param.toString(),
                    stateInfo, (Bundle) null, (JumpActivityParameter) null);
        }
        catch (Exception e)
        {
            Logger.e("FeedEditorRecommend4GirlCard", e.getMessage());
        }
    }
    
    /**
     * Uses the paint's fake bold instead of a bold typeface.
     */
    private void setTextBold(TextView textView)
    {
        if(textView != null)
        {
            TextPaint tp = textView.getPaint();
            tp.setFakeBoldText(true);
        }
    }
}
