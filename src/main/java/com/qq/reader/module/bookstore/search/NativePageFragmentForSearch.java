/*
 * Runs one tab of the book store search: it loads result pages through the native page framework
 * and decorates them with a bottom page-number bar, recommended words and dialogs. loadPage calls
 * onLoading, which writes a fresh parameter collection (chosen by the KEY_ACTIONTAG of
 * enterBundle) and page 1 into enterBundle. It then calls executeLoadData, which loads only while
 * the fragment is marked visible. loadNextPage copies enterBundle into a next-page bundle with a
 * higher page number. notifyData runs after a page arrives: it fills the bottom bar and updates or
 * hides the activity's search tab, and a scroll listener keeps the page label in step. The report
 * entry opens a dialog whose confirm, after login if needed, sends message 507, which
 * handleMessageImp turns into a network task that toasts the answer.
 */
package com.qq.reader.module.bookstore.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.BookReleaseAlertTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.qnative.page.impl.SearchPage;
import com.qq.reader.module.bookstore.search.SearchParam.AudioBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.BooklistSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ComicSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardFactory;
import com.qq.reader.module.bookstore.search.card.SearchDialogData;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.BookReleaseInputDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.animation.ScrollSyncListener;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativePageFragmentForSearch extends NativePageFragmentforOther
    implements android.view.View.OnClickListener
{

    private static final int PAGE_NO_START = 1;
    /**
     * Built on each tap of the search_nothing entry; the 507 response handler dismisses it only
     * when the server answers with code 0.
     */
    private BaseDialog mBookReleaseDialog;
    private View mBottomContainer;
    private View mBottomRecommonContainer;
    private View mBottomRecommonWordsContainer;
    private View mBottomSearchNothing;
    /**
     * Page number of the last requested result page: filtrateData resets it to 1, and each
     * loadNextPage raises it by one before asking for that page.
     */
    private int mPageNo;
    private TextView mPageNoTextView;
    /**
     * Page number the bottom label shows now; it is 0 until notifyData or
     * setupBottomRecommondContainer sets it to 1, and the scroll listener compares against it to
     * skip needless label updates.
     */
    private int mScrollPageNo;
    /**
     * Slides the bottom bar with list scrolling; its footer range is reset per tag in
     * onListViewInitialized and changed per recommend type in setupBottomRecommondContainer.
     */
    private ScrollSyncListener mQuickReturnScrollListener;
    /**
     * Only the latest dialog is kept; onPause dismisses it and drops the reference so it is not
     * shown over a paused screen.
     */
    private SearchDialog mSearchDialog;
    /**
     * Set by filtrateData and replaced by the page's own tab info in notifyData when that is
     * non-null; passed to the activity's updateSearchTab.
     */
    private SearchTabInfo mSearchTabInfo;

    /**
     * With isVisible false, executeLoadData will not load anything until the entry bundle's
     * fragment_show flag or setVisible turns it on; an empty mKeyWords makes the first
     * executeLoadData read the keyword from the arguments.
     */
    public NativePageFragmentForSearch()
    {
        mPageNo = 1;
        mScrollPageNo = 0;
        mInputMethodManager = null;
        isVisible = false;
        mCurPageIndex = 0;
        mKeyWords = "";
    }

    /**
     * For the PARA_TYPE_ADD_CARD function, builds a new card of the same search card type as the
     * card at cardPosition and fills it from the book_date JSON. It then inserts the new card at
     * that index, so the old card moves down one: with cardPosition 2 in a list of 5, the new card
     * takes index 2 and the old one index 3. The adapter is refreshed at once and again 100 ms
     * later through message 10000508.
     */
    public void doFunction(Bundle bundle)
    {
        super.doFunction(bundle);
        if (bundle != null && "PARA_TYPE_ADD_CARD".equals(bundle.getString("function_type")))
        {
            // A missing cardPosition gives -1; that and any index outside the current card list
            // end the call without change.
            int i = bundle.getInt("cardPosition", -1);
            List<BaseCard> list = mHoldPage.getCardList();
            if (i != -1 && i >= 0 && i < list.size())
            {
                SearchBaseCard card = (SearchBaseCard)list.get(i);
                SearchBaseCard newCard = SearchCardFactory.createCard(mHoldPage, card.getSearchCardType());
                JSONObject jsonobject;
                try
                {
                    String s = bundle.getString("book_date", "");
                    // An empty book_date ends the whole call here, so nothing is inserted and the
                    // created card is dropped.
                    if (TextUtils.isEmpty(s))
                    {
                        return;
                    }
                    jsonobject = new JSONObject(s);
                }
                catch (Exception exception)
                {
                    // Malformed JSON leaves jsonobject null, which the check below turns into a
                    // silent no-op.
                    exception.printStackTrace();
                    jsonobject = null;
                }
                if (newCard != null && newCard.getExchangeContoller() != null && jsonobject != null)
                {
                    // When fillData rejects the JSON, the exchange controller is cancelled instead
                    // of started and the card is not added.
                    if (newCard.fillData(jsonobject))
                    {
                        // The new card takes the key, type and page number of the card it sits in
                        // front of, so the scroll listener's page label stays correct over it.
                        newCard.setSearchKey(card.getSearchKey());
                        newCard.setSearchCardType(card.getSearchCardType());
                        newCard.setEventListener(this);
                        newCard.setPageNo(card.getPageNo());
                        newCard.getExchangeContoller().startExchange();
                        mHoldPage.getCardList().add(i > 0 ? i : 0, newCard);
                        mAdapter.notifyDataSetChanged();
                        // The delayed message reaches handleMessageImp, which calls
                        // notifyDataSetChanged a second time.
                        mHandler.sendEmptyMessageDelayed(10000508, 100L);
                    } else
                    {
                        newCard.getExchangeContoller().cancelExchange();
                    }
                }
            }
        }
    }

    /**
     * Loads the result page only when the fragment is marked visible. The keyword and visibility
     * are read from the hash arguments only while mKeyWords is empty, so a keyword already set by
     * doSearch or an earlier call is kept.
     */
    public void executeLoadData()
    {
        if (TextUtils.isEmpty(mKeyWords))
        {
            HashMap hashmap = getHashArguments();
            if (hashmap != null)
            {
                enterBundle = (Bundle)hashmap.get("key_data");
                // The searchkey is stored URL-encoded in the entry bundle, so it is decoded before
                // use as the search keyword.
                if (enterBundle != null)
                    mKeyWords = URLDecoder.decode(enterBundle.getString("searchkey"));
            }
            if (enterBundle != null)
                isVisible = enterBundle.getBoolean("fragment_show", false);
        }
        // Before loading, the tab index is reported as the type of event_z368 to both statistics
        // channels.
        if (isVisible)
        {
            HashMap statMap = new HashMap();
            statMap.put("type", "" + mCurPageIndex);
            RDM.stat("event_z368", statMap, getActivity());
            StatisticsManager.getInstance().commit("event_z368", statMap);
            super.loadPage();
        }
    }

    /**
     * onLoading must run first: it writes the parameter collection, page 1 and the page name into
     * enterBundle that super.loadPage then builds the page from.
     */
    protected void loadPage()
    {
        onLoading();
        executeLoadData();
    }

    /**
     * Tailors the empty view after the base setup. For resultType 0 it shows tag-specific text and
     * a button to that tag's category area; the comic, listen and booklist tags get mode 4, any
     * other tag gets mode 1 with a general text. Any other resultType gets the empty07 image and
     * the no_result strings. enterBundle must be non-null when resultType is 0.
     */
    protected void configEmptyView()
    {
        super.configEmptyView();
        if (emptyView != null && mHoldPage != null)
        {
            if (((SearchPage)mHoldPage).resultType == 0)
            {
                emptyView.setMode(4);
                emptyView.setImageResource(R.drawable.empty06);
                emptyView.setTitle("");
                String s = enterBundle.getString("KEY_ACTIONTAG");
                if ("comic".equals(s))
                {
                    emptyView.setContent("\u6ca1\u6709\u627e\u5230\u4f60\u8981\u7684\u6f2b\u753b");
                    emptyView.setButtonText("\u53bb\u6f2b\u753b\u4e13\u533a\u901b\u901b");
                } else
                if ("listen".equals(s))
                {
                    emptyView.setContent("\u6ca1\u6709\u627e\u5230\u4f60\u8981\u7684\u97f3\u9891");
                    emptyView.setButtonText("\u53bb\u97f3\u9891\u4e13\u533a\u901b\u901b");
                } else
                if ("booklist".equals(s))
                {
                    emptyView.setContent("\u6ca1\u6709\u627e\u5230\u4f60\u8981\u7684\u4e66\u5355");
                    emptyView.setButtonText("\u53bb\u4e66\u5355\u5e7f\u573a\u901b\u901b");
                } else
                {
                    // Tags other than comic, listen and booklist (such as book) fall here: mode 1,
                    // the same content line and no tag-specific button text.
                    emptyView.setMode(1);
                    emptyView.setContent("\u6ca1\u6709\u627e\u5230\u4f60\u8981\u7684\u4e66");
                    emptyView.setTitle("");
                }
                // The tag is read again at click time. Comic, listen and booklist open their
                // category screens and report type 0, 1 or 2 to event_z371; any other tag opens
                // nothing and reports an empty type.
                emptyView.setButtonClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        String s1 = enterBundle.getString("KEY_ACTIONTAG");
                        String s2 = "";
                        if ("comic".equals(s1))
                        {
                            JumpUtil.openComicCategory(getFromActivity(), (Bundle)null, (JumpActivityParameter)null);
                            s2 = "0";
                        } else
                        if ("listen".equals(s1))
                        {
                            JumpUtil.openAudioCategory(getFromActivity(), false, null);
                            s2 = "1";
                        } else
                        if ("booklist".equals(s1))
                        {
                            JumpUtil.openBookListCategory(getFromActivity(), "", null);
                            s2 = "2";
                        }
                        HashMap<String, String> hashmap = new HashMap<>();
                        hashmap.put("type", s2);
                        RDM.stat("event_z371", hashmap, getActivity());
                        StatisticsManager.getInstance().commit("event_z371", hashmap);
                    }
                });
            } else
            {
                emptyView.setMode(1);
                emptyView.setImageResource(R.drawable.empty07);
                emptyView.setContent(getApplicationContext().getString(R.string.no_result_text));
                emptyView.setTitle(getApplicationContext().getString(R.string.no_result_text_1));
            }
        }
    }

    /**
     * Records the keyword so later stats and loads use it, then hands the search to the host
     * activity, which must be a NativeBookStoreSearchActivity or the cast fails.
     */
    private void doSearch(String s, String s1)
    {
        mKeyWords = s;
        ((NativeBookStoreSearchActivity)getFromActivity()).startSearch(s, s1);
    }

    /**
     * Always stores the tab info. Only a non-empty filter string restarts the search from page 1:
     * it drops any pending next page, clears the load status, marks searchstate 1 with the new
     * searchParams, shows the loading view, scrolls to the top and fetches again. An empty string
     * changes nothing else.
     */
    public void filtrateData(String s, SearchTabInfo searchtabinfo)
    {
        mSearchTabInfo = searchtabinfo;
        if (!TextUtils.isEmpty(s))
        {
            mPageNo = 1;
            mNextPage = null;
            mCurPageStatus = 0;
            enterBundle.putInt("searchstate", 1);
            enterBundle.putString("searchParams", s);
            showLoadingPage();
            // Scrolling back is done only when the list is scrolled past its first item and has
            // children.
            if (mXListView != null && mXListView.getFirstVisiblePosition() > 0 && mXListView.getChildCount() > 0)
                mXListView.setSelection(0);
            tryObtainDataWithNet(false, false);
        }
    }

    /**
     * Every network fetch from this fragment is passed to the base as not pull-down, whatever the
     * caller asked; only isForce is forwarded.
     */
    protected void tryObtainDataWithNet(boolean isPullDown, boolean isForce)
    {
        super.tryObtainDataWithNet(false, isForce);
    }

    public int getLayoutResId()
    {
        return R.layout.local_search_result_layout;
    }

    /**
     * Builds the collection lazily from the current KEY_ACTIONTAG when no load has created one
     * yet.
     */
    public ISearchParamCollection getSearchParamCollection()
    {
        if (searchParamCollection == null)
            initParamCollection();
        return searchParamCollection;
    }

    public SearchTabInfo getSearchTabInfo()
    {
        return mSearchTabInfo;
    }

    /**
     * Looks up the bottom bar parts, disables pull-down refresh (results only grow by load-more),
     * centres the loading layout and then installs the scroll listener. The bar must be found
     * before onListViewInitialized, which binds the listener to mBottomContainer.
     */
    protected void init(View view)
    {
        super.init(view);
        // "input_method" is the Context.INPUT_METHOD_SERVICE name; the manager is used by the
        // report dialog's dismiss listener.
        mInputMethodManager = (InputMethodManager)getFromActivity().getSystemService("input_method");
        mPullDownView.setEnabled(false);
        mBottomContainer = view.findViewById(R.id.search_bottom_container);
        mPageNoTextView = (TextView)mBottomContainer.findViewById(R.id.search_pageNO);
        mBottomRecommonContainer = mBottomContainer.findViewById(R.id.search_bottom_recommoncontainer);
        mBottomSearchNothing = mBottomContainer.findViewById(R.id.search_nothing);
        mBottomRecommonWordsContainer = mBottomContainer.findViewById(R.id.search_recommon_words);
        // setOnClickListener makes a view clickable even with a null listener, so taps on the
        // words container are taken by it rather than passed on.
        mBottomRecommonWordsContainer.setOnClickListener(null);
        mBottomSearchNothing.setOnClickListener(this);
        LinearLayout linearlayout = (LinearLayout)view.findViewById(R.id.loading_layout);
        // Gravity 17 is Gravity.CENTER, -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT, so the
        // loading content sits in the middle, lifted by a 48dp bottom padding.
        linearlayout.setGravity(17);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(13);
        linearlayout.setLayoutParams(layoutparams);
        linearlayout.setPadding(0, 0, 0, DensityUtil.dip2px(48F));
        onListViewInitialized();
    }

    /**
     * Replaces searchParamCollection with a new instance on each call: comic, listen and booklist
     * tags get their own collections, and any other tag or a null enterBundle gets the common book
     * one.
     */
    private void initParamCollection()
    {
        if (enterBundle != null)
        {
            String s = enterBundle.getString("KEY_ACTIONTAG");
            if ("comic".equals(s))
                searchParamCollection = new ComicSearchParamCollection();
            else
            if ("listen".equals(s))
                searchParamCollection = new AudioBookSearchParamCollection();
            else
            if ("booklist".equals(s))
                searchParamCollection = new BooklistSearchParamCollection();
            else
                searchParamCollection = new CommonBookSearchParamCollection();
        } else
        {
            searchParamCollection = new CommonBookSearchParamCollection();
        }
    }

    /**
     * Creates the quick-return listener that slides mBottomContainer; only the book tag gets an
     * 80dp footer range, other tags 0. It adds an inner scroll callback that keeps the "page /
     * pageCount" label in step with the first visible card.
     */
    protected void onListViewInitialized()
    {
        int minTranslation = "book".equals(enterBundle.getString("KEY_ACTIONTAG")) ? DensityUtil.dip2px(80F) : 0;
        mQuickReturnScrollListener = new ScrollSyncListener.Builder(1).setFooterView(mBottomContainer).setFooterRange(minTranslation).build();
        mQuickReturnScrollListener.addScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The page label updates only while the bottom bar is visible.
                if (mBottomContainer.getVisibility() == View.VISIBLE)
                {
                    Adapter adapter = view.getAdapter();
                    if (adapter != null)
                    {
                        SearchBaseCard item;
                        // Clamps the first visible position into the adapter. A negative position
                        // uses item 0, a position past the end uses the last item, and anything
                        // else uses that index; item is null only when the adapter is empty.
                        // Example: 10 items and firstVisibleItem 12 give item 9.
                        if (firstVisibleItem < 0)
                            item = (SearchBaseCard)adapter.getItem(0);
                        else
                        if (firstVisibleItem >= adapter.getCount() && adapter.getCount() > 0)
                            item = (SearchBaseCard)adapter.getItem(adapter.getCount() - 1);
                        else
                        if (adapter.getCount() > firstVisibleItem)
                            item = (SearchBaseCard)adapter.getItem(firstVisibleItem);
                        else
                            item = null;
                        // Falls back to a single page when the held page is not a SearchPage.
                        int pageCount = 1;
                        if (mHoldPage != null && mHoldPage instanceof SearchPage)
                            pageCount = ((SearchPage)mHoldPage).pageCount;
                        // The label is rewritten only when the page changes or the label is still
                        // empty, so ordinary scroll events cost no setText.
                        if (item != null && (mScrollPageNo != item.getPageNo() || TextUtils.isEmpty(mPageNoTextView.getText())))
                        {
                            mScrollPageNo = item.getPageNo();
                            mPageNoTextView.setText(mScrollPageNo + " / " + pageCount);
                        }
                        // when the footer shows its last state, the last page is reached
                        XListViewFooter xListFooter = mXListView.getXListFooter();
                        if (xListFooter != null && xListFooter.isShown() && xListFooter.getState() == 3)
                        {
                            // Overrides the card-based page so the label shows the final page, for
                            // example "4 / 4", even when the first visible card belongs to an
                            // earlier page.
                            mScrollPageNo = pageCount;
                            mPageNoTextView.setText(pageCount + " / " + pageCount);
                        }
                    }
                }
            }
        });
        mXListView.setOnScrollListener(mQuickReturnScrollListener);
    }

    /**
     * Asks for the next result page only while mCurPageStatus is 0. It sets the status to 1 so
     * repeat calls do nothing until the status goes back to 0. The next bundle is a copy, so
     * enterBundle keeps page 1. Example: with mPageNo 1 the request carries searchpageNO 2 and the
     * held page's nextStart.
     */
    public void loadNextPage()
    {
        if (mCurPageStatus == 0)
        {
            if (mHoldPage.hasNextPage())
            {
                mNextBundle = new Bundle(enterBundle);
                Bundle bundle = mNextBundle;
                int i = 1 + mPageNo;
                mPageNo = i;
                bundle.putInt("searchpageNO", i);
                mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                mNextBundle.putInt("nextstart", ((SearchPage)mHoldPage).nextStart);
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mNextPage.setRefreshAction(1001);
                mCurPageStatus = 1;
                NativePageManager.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else
            if (mXListView != null)
            {
                mXListView.stopLoadMore();
                return;
            }
        }
    }

    /**
     * After the base refresh, handles only page type 1 results. The bottom bar shows "1 /
     * pageCount" when cards exist and is hidden otherwise. For the book tag with cards, resultType
     * 0 also builds the recommend area, and the search dialog is offered whatever the resultType;
     * other cases hide the recommend area.
     */
    public void notifyData()
    {
        super.notifyData();
        if (mHoldPage == null || mHoldPage.getPageType() != 1L)
            return;
        SearchPage searchpage = (SearchPage)mHoldPage;
        if (mHoldPage.getCardList().size() > 0)
        {
            mBottomContainer.setVisibility(View.VISIBLE);
            mScrollPageNo = 1;
            mPageNoTextView.setText(mScrollPageNo + " / " + searchpage.pageCount);
        } else
        {
            mBottomContainer.setVisibility(View.GONE);
        }
        if ("book".equals(enterBundle.getString("KEY_ACTIONTAG")) && mHoldPage.getCardList().size() > 0)
        {
            if (searchpage.resultType == 0)
                setupBottomRecommondContainer(searchpage.recommendType, searchpage.recommendWords, searchpage.exactFlag, searchpage.queryWord);
            showSearchDialog(searchpage.searchDialogData, searchpage.queryWord);
        } else
        {
            mBottomRecommonContainer.setVisibility(View.GONE);
        }
        NativeBookStoreSearchActivity nativebookstoresearchactivity = (NativeBookStoreSearchActivity)getFromActivity();
        // The page's own tab info wins over the one passed to filtrateData, but only when the page
        // supplies one.
        if (searchpage.searchTabInfo != null)
            mSearchTabInfo = searchpage.searchTabInfo;
        // The tab is hidden when this is not the activity's current fragment, or when there are no
        // cards and resultType is not 1. Example: current fragment, 0 cards, resultType 1 updates
        // the tab; current fragment, 0 cards, resultType 0 hides it.
        if (!nativebookstoresearchactivity.getCurrentFragment().equals(this) || mHoldPage.getCardList().size() <= 0 && searchpage.resultType != 1)
        {
            nativebookstoresearchactivity.hideSearchTab();
            return;
        } else
        {
            nativebookstoresearchactivity.updateSearchTab(getSearchTabInfo());
            return;
        }
    }

    /**
     * Shows nothing when the page carries no dialog data or the fragment is detached; each call
     * builds a new dialog and overwrites the stored reference.
     */
    private void showSearchDialog(SearchDialogData data, String s)
    {
        if (data != null && getActivity() != null)
        {
            mSearchDialog = new SearchDialog(getActivity(), data);
            mSearchDialog.setQueryWord(s);
            mSearchDialog.show();
        }
    }

    /**
     * Keeps load-more on for every search page; loadNextPage decides whether anything is fetched.
     */
    protected Boolean configCanPullLoadMore()
    {
        return true;
    }

    /**
     * Sets the bottom bar for the book tag by recommend type. Type 0 hides the recommend area with
     * no footer range. Type 1 shows only the search_nothing entry with a 50dp range. Type 2 lays
     * out the recommended words in up to two rows. Any other type leaves the recommend area as it
     * was. The scroll listener is reset and the label page goes back to 1 in every case.
     */
    private void setupBottomRecommondContainer(int type, ArrayList<String> list, final int exact, final String queryWord)
    {
        mBottomContainer.setVisibility(View.VISIBLE);
        mQuickReturnScrollListener.reset();
        mScrollPageNo = 1;
        if (type == 0)
        {
            mBottomRecommonContainer.setVisibility(View.GONE);
            mQuickReturnScrollListener.setFooterRange(DensityUtil.dip2px(0F));
        } else
        if (type == 1)
        {
            mBottomRecommonContainer.setVisibility(View.VISIBLE);
            mBottomRecommonWordsContainer.setVisibility(View.GONE);
            mBottomSearchNothing.setVisibility(View.VISIBLE);
            mQuickReturnScrollListener.setFooterRange(DensityUtil.dip2px(50F));
        } else
        if (type == 2)
        {
            mBottomRecommonContainer.setVisibility(View.VISIBLE);
            mBottomRecommonWordsContainer.setVisibility(View.VISIBLE);
            mBottomSearchNothing.setVisibility(View.GONE);
            try
            {
                mBottomRecommonWordsContainer.setVisibility(View.VISIBLE);
                LinearLayout firstRow = (LinearLayout)mBottomRecommonWordsContainer.findViewById(R.id.row1);
                LinearLayout secondRow = (LinearLayout)mBottomRecommonWordsContainer.findViewById(R.id.row2);
                // Both rows are emptied and the second hidden so words from an earlier result do
                // not pile up.
                firstRow.removeAllViews();
                secondRow.removeAllViews();
                secondRow.setVisibility(View.GONE);
                int firstRowCount = 0;
                StringBuilder keywordsBuilder = new StringBuilder();
                keywordsBuilder.append("[");
                int totalLength = 0;
                // Each entry is a JSON string with keyword, id and type; the raw strings are also
                // joined into a bracketed, comma-separated text for the event_C169 report.
                for (int i = 0; i < list.size(); i++)
                {
                    JSONObject jsonobject = new JSONObject(list.get(i));
                    final String keyword = jsonobject.optString("keyword");
                    final String id = jsonobject.optString("id");
                    final int wordType = jsonobject.optInt("type", 0);
                    keywordsBuilder.append(list.get(i));
                    if (i != list.size() - 1)
                        keywordsBuilder.append(",");
                    TextView textview = new TextView(getFromActivity());
                    textview.setText(keyword);
                    textview.setTextColor(getResources().getColor(R.color.text_color_c301));
                    // setTextSize(float) takes sp, so the dimension in pixels is divided by the
                    // display density to give the matching value.
                    textview.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_class_3) / getResources().getDisplayMetrics().density);
                    textview.setSingleLine();
                    textview.setEllipsize(TextUtils.TruncateAt.END);
                    textview.setTextColor(getResources().getColorStateList(R.color.localstore_loading_failed_textcolor_selector));
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -2);
                    // A 16dp left margin computed from AppConstants.screenDensity separates the
                    // words.
                    layoutparams.setMargins((int)(16F * AppConstants.screenDensity), 0, 0, 0);
                    textview.setLayoutParams(layoutparams);
                    textview.setTag(Integer.valueOf(i));
                    // Word type 2 opens the third-level classify page (reported with origin 0) and
                    // type 3 opens the label page titled with the keyword (origin 1), both via
                    // event_C170. Any other type reports event_C237, C238 or C239 for types 1, 23
                    // or 101, or nothing for other types, and then runs a new search with the
                    // clicked word's text.
                    textview.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View clicked)
                        {
                            Map<String, String> map = new HashMap<>();
                            map.put("exact", String.valueOf(exact));
                            map.put("queryword", queryWord);
                            map.put("relateword", keyword);
                            Intent intent = new Intent();
                            switch (wordType)
                            {
                            case 2:
                                intent.putExtra("KEY_ACTIONID", id);
                                intent.putExtra("KEY_ACTIONTAG", "-1,-1,6");
                                intent.putExtra("KEY_JUMP_PAGENAME", "pn_thirdpage_classify");
                                intent.setClass(getFromActivity(), NativeBookStoreTwoLevelActivity.class);
                                AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                startActivity(intent);
                                map.put("origin", "0");
                                RDM.stat("event_C170", map, getContext());
                                StatisticsManager.getInstance().commit("event_C170", map);
                                break;

                            case 3:
                                intent.putExtra("KEY_ACTIONID", id);
                                intent.putExtra("LOCAL_STORE_IN_TITLE", keyword);
                                intent.putExtra("KEY_JUMP_PAGENAME", "pn_label_classify");
                                intent.setClass(getFromActivity(), NativeBookStoreTwoLevelActivity.class);
                                AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                startActivity(intent);
                                map.put("origin", "1");
                                RDM.stat("event_C170", map, getContext());
                                StatisticsManager.getInstance().commit("event_C170", map);
                                break;

                            default:
                                switch (wordType)
                                {
                                case 1:
                                    RDM.stat("event_C237", map, getContext());
                                    StatisticsManager.getInstance().commit("event_C237", map);
                                    break;

                                case 23:
                                    RDM.stat("event_C238", map, getContext());
                                    StatisticsManager.getInstance().commit("event_C238", map);
                                    break;

                                case 101:
                                    RDM.stat("event_C239", map, getContext());
                                    StatisticsManager.getInstance().commit("event_C239", map);
                                    break;

                                default:
                                    break;
                                }
                                // The clicked view's text is the keyword it was created with.
                                doSearch(((TextView)clicked).getText().toString(), "");
                                break;
                            }
                        }
                    });
                    // words go to the first row until it holds 3 words or 14 characters
                    totalLength += keyword.length();
                    // totalLength is cumulative, so once it passes 14 every later word goes to the
                    // second row. Example: lengths 4, 5 and 6 give totals 4, 9 and 15, so the
                    // first two words go in row one and the third in row two. The last word placed
                    // fixes the footer range: 80dp if any word reached row two, else 50dp.
                    if (totalLength <= 14 && firstRowCount < 3)
                    {
                        firstRowCount++;
                        firstRow.addView(textview);
                        mQuickReturnScrollListener.setFooterRange(DensityUtil.dip2px(50F));
                    } else
                    {
                        secondRow.setVisibility(View.VISIBLE);
                        secondRow.addView(textview);
                        mQuickReturnScrollListener.setFooterRange(DensityUtil.dip2px(80F));
                    }
                }
                final StringBuilder keywords = keywordsBuilder.append("]");
                // The event_C169 report runs as a network task on the task scheduler, off the UI
                // thread, with all keywords of this result.
                TaskScheduler.getInstance().addTask(new ReaderNetTask() {

                    @Override
                    public void run()
                    {
                        super.run();
                        Map<String, String> map = new HashMap<>();
                        map.put("exact", String.valueOf(exact));
                        map.put("keywords", keywords.toString());
                        map.put("queryword", queryWord);
                        RDM.stat("event_C169", map, ReaderApplication.getApplicationImp());
                        StatisticsManager.getInstance().commit("event_C169", map);
                    }
                });
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Only the search_nothing entry is handled: it opens a report dialog with an empty book name,
     * but only while the activity is not finishing. event_B157 is logged whether or not the dialog
     * was shown.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.search_nothing:
            Bundle bundle = new Bundle();
            bundle.putString("bookname", "");
            mBookReleaseDialog = getBookReleaseDialog(bundle);
            try
            {
                if (!getFromActivity().isFinishing())
                    mBookReleaseDialog.show();
                RDM.stat("event_B157", null, ReaderApplication.getApplicationImp());
            }
            catch (Exception exception)
            {
                Logger.e("NativeBookStoreSearchActivity", exception.getMessage());
            }
            break;

        default:
            break;
        }
    }

    /**
     * Builds the report dialog. Confirm reports event_B158 and toasts if the book name is empty. A
     * logged-out user is sent to login, and only a login result of 1 continues. A logged-in user
     * continues at once, and both paths send message 507 with the book and author names. Confirm
     * never dismisses the dialog itself; handleMessageImp does that after a successful response.
     */
    protected BookReleaseInputDialog getBookReleaseDialog(Bundle bundle)
    {
        String s = bundle.getString("bookname");
        final BookReleaseInputDialog dialog = new BookReleaseInputDialog(getFromActivity(), s);
        dialog.setOnConfirmClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                RDM.stat("event_B158", null, ReaderApplication.getApplicationImp());
                final String bookName = dialog.getBookName();
                final String authorName = dialog.getAuthorName();
                if (TextUtils.isEmpty(bookName))
                {
                    ReaderToast.makeText(getFromActivity(), "\u4e66\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                } else
                if (!LoginManager.isLoggedIn())
                {
                    LoginCallback callback = new LoginCallback() {

                        @Override
                        public void onLoginResult(int result)
                        {
                            switch (result)
                            {
                            case 1:
                                Message message = mHandler.obtainMessage();
                                message.what = 507;
                                Bundle data = new Bundle();
                                data.putString("bookname", bookName);
                                data.putString("authorname", authorName);
                                message.obj = data;
                                mHandler.sendMessage(message);
                                break;

                            default:
                                break;
                            }
                        }
                    };
                    ReaderBaseActivity fromActivity = (ReaderBaseActivity)getFromActivity();
                    if (fromActivity != null)
                    {
                        // The callback is registered before login starts so the activity can run
                        // it when login finishes.
                        fromActivity.setLoginNextTask(callback);
                        fromActivity.startLogin();
                    }
                } else
                {
                    Message message = mHandler.obtainMessage();
                    message.what = 507;
                    Bundle data = new Bundle();
                    data.putString("bookname", bookName);
                    data.putString("authorname", authorName);
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }
        });
        dialog.setOnCancelClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new NightModeDismissListener() {

            @Override
            public NightModeMask getNightModeMask()
            {
                return dialog.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialoginterface)
            {
                super.onDismiss(dialoginterface);
                // When an input method is active the soft keyboard is toggled, so the keyboard
                // raised by the dialog's fields does not stay on screen after it closes.
                if (mInputMethodManager.isActive())
                    mInputMethodManager.toggleSoftInput(1, 2);
            }
        });
        return dialog;
    }

    /**
     * Handles message 507 by starting a BookReleaseAlertTask for the names in the message bundle,
     * and message 10000508 by refreshing the adapter; other codes go to the base handler.
     */
    protected boolean handleMessageImp(Message message)
    {
        boolean handled;
        switch (message.what)
        {
        case 507:
            Bundle obj = (Bundle)message.obj;
            BookReleaseAlertTask task = new BookReleaseAlertTask(obj.getString("bookname"), obj.getString("authorname"), new ProtocolTaskListener() {

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String s, long l)
                {
                    String success = ReaderApplication.getApplicationImp().getResources().getString(R.string.search_alert_success);
                    String resultMessage;
                    int code;
                    try
                    {
                        JSONObject jsonobject = new JSONObject(s);
                        code = jsonobject.optInt("code");
                        // Code 0 toasts the success string; any other code toasts the server's
                        // errmsg. Example: {"code":3,"errmsg":"x"} toasts x and leaves the dialog
                        // open.
                        resultMessage = code != 0 ? jsonobject.optString("errmsg") : success;
                    }
                    catch (Exception exception)
                    {
                        // An unparsable response counts as code -1 and shows the
                        // network-unavailable text, so the dialog stays open.
                        code = -1;
                        resultMessage = ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available);
                    }
                    final String toastText = resultMessage;
                    final int resultCode = code;
                    // The toast and dismiss are posted to mHandler so they run on that handler's
                    // thread rather than the one that delivered the response.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            try
                            {
                                ReaderToast.makeText(ReaderApplication.getApplicationImp(), toastText, Toast.LENGTH_SHORT).show();
                                if (resultCode == 0 && mBookReleaseDialog != null)
                                    mBookReleaseDialog.dismiss();
                            }
                            catch (Throwable throwable)
                            {
                                Logger.e("NativeBookStoreSearchActivity", throwable.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onConnectionError(ReaderProtocolTask protocolTask, Exception exception)
                {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.net_not_available, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            TaskScheduler.getInstance().addTask(task);
            handled = true;
            break;

        case 10000508:
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            handled = true;
            break;

        default:
            handled = super.handleMessageImp(message);
            break;
        }
        return handled;
    }

    /**
     * The bottom page bar is hidden on failure so no stale page label stays visible.
     */
    public void showFailedPage(NativePageBase page)
    {
        super.showFailedPage(page);
        mBottomContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the bottom bar and any visible empty view so neither shows over the loading state.
     */
    public void showLoadingPage()
    {
        super.showLoadingPage();
        mBottomContainer.setVisibility(View.GONE);
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE)
            emptyView.setVisibility(View.GONE);
    }

    /**
     * When the successful page is empty, the empty view is reconfigured for this tag and the
     * empty-result stat is sent.
     */
    public void showSuccessPage()
    {
        super.showSuccessPage();
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE)
        {
            configEmptyView();
            onEmptyViewShow();
        }
    }

    /**
     * Reports event_z370 only for resultType 0, with type 1, 2 or 3 for comic, listen or booklist
     * and 0 for any other tag, plus the keyword or an empty string. This mapping differs from the
     * 0/1/2 used by the empty view button stat.
     */
    protected void onEmptyViewShow()
    {
        if (((SearchPage)mHoldPage).resultType == 0)
        {
            String s = "0";
            String s1 = enterBundle.getString("KEY_ACTIONTAG");
            if ("comic".equals(s1))
                s = "1";
            else
            if ("listen".equals(s1))
                s = "2";
            else
            if ("booklist".equals(s1))
                s = "3";
            HashMap hashmap = new HashMap();
            hashmap.put("type", s);
            String s2;
            if (TextUtils.isEmpty(mKeyWords))
                s2 = "";
            else
                s2 = mKeyWords;
            hashmap.put("key", s2);
            RDM.stat("event_z370", hashmap, getActivity());
            StatisticsManager.getInstance().commit("event_z370", hashmap);
        }
    }

    /**
     * Before the base loading step, enterBundle gets a fresh parameter collection, page 1 and the
     * search page name, so every full load starts from the first page; without an enterBundle the
     * base runs unchanged.
     */
    public void onLoading()
    {
        if (enterBundle != null)
        {
            initParamCollection();
            enterBundle.putSerializable("searchParamSearchMode", searchParamCollection);
            enterBundle.putInt("searchpageNO", 1);
            enterBundle.putString("KEY_JUMP_PAGENAME", "search");
        }
        super.onLoading();
    }

    public void onPause()
    {
        super.onPause();
        if (mSearchDialog != null)
        {
            mSearchDialog.dismiss();
            mSearchDialog = null;
        }
    }

    /**
     * Refreshes the adapter so cards redraw any state changed while the fragment was paused.
     */
    public void onResume()
    {
        super.onResume();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * The index is reported as the type of event_z368 when executeLoadData loads.
     */
    public void setCurPageIndex(int i)
    {
        mCurPageIndex = i;
    }

    /**
     * executeLoadData loads only while this flag is true; executeLoadData also resets it from
     * fragment_show when the keyword is empty.
     */
    public void setVisible(boolean flag)
    {
        isVisible = flag;
    }

    /**
     * Set in init and used by the report dialog's dismiss listener; it is null until init runs.
     */
    private InputMethodManager mInputMethodManager;
    private boolean isVisible;
    private int mCurPageIndex;
    /**
     * Search keyword: set from the decoded searchkey argument or by doSearch, and sent as the key
     * of event_z370.
     */
    String mKeyWords;
    /**
     * Rebuilt by each onLoading and stored in enterBundle as searchParamSearchMode;
     * getSearchParamCollection builds one only if none exists yet.
     */
    ISearchParamCollection searchParamCollection;

}
