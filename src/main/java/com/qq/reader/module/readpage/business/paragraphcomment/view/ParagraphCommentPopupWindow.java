/*
 * Shows paragraph comments for one text position inside the base popup, loading them page by page
 * through the native page framework and merging the reader's own notes into each page. updateArrow
 * is the entry point: it shows the guide text, posts an already filled page to messageHandler, or
 * starts a network load. Results come back to messageHandler, which copies them into commentPage
 * or nextPage and calls onPageLoaded. That fills the adapter and, after the server's first page,
 * chains into loadNextPage; footer scrolling also calls loadNextPage, and loadState keeps one
 * request in flight. Card events with key 1 open ParagraphCommentManager, whose callbacks add or
 * remove cards.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.CommentAddCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CachedComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.presenter.ParagraphCommentPage;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.pullupdownlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 段落评论Popup
 */
public class ParagraphCommentPopupWindow extends BasePopupWindow implements EventListener {
    /**
     * External callback. The input bar does nothing while it is null, and the editor's
     * note-changed callback calls it directly.
     */
    private ParagraphCommentCallback commentListener;
    private ComicChapterAdapter listAdapter;
    /**
     * Created on the first editor request and reused afterwards, so its callbacks are bound only
     * once.
     */
    private ParagraphCommentManager commentManager;

    /**
     * 0 when idle, 1 while a request is out; loadNextPage does nothing unless this is 0. Failures
     * and finished next pages reset it. A first page resets it only when it comes from the server.
     */
    protected int loadState = 0;
    /**
     * Base request for the first page; next-page requests start from a copy of it.
     */
    protected Bundle requestParams = null;
    /**
     * Copied once from requestParams on the first next-page request and then reused, with the page
     * index overwritten on each request.
     */
    protected Bundle nextPageParams = null;

    /**
     * Non-null only while a next-page request is pending; onPageLoaded and the failure case reset
     * it to null.
     */
    public NativePage nextPage = null;
    private List<BookNote> notes = new ArrayList<BookNote>();
    /**
     * Stays true when the popup is built without a book id, so updateArrow uses the page as it is
     * instead of loading it.
     */
    private boolean useCachedPage = true;
    private boolean showGuideText = false;
    private boolean importBook = false;
    private boolean fromAuthorWords = false;
    private IBook book;

    public ParagraphCommentPopupWindow(Activity activity, View anchorView, long bookIdReal,
            long mNoteUuid, int cid, int endOffset, boolean isAuthorWord) {
        super(activity, anchorView);
        // A zero bookIdReal adds none of the position keys and keeps cached-page mode on.
        requestParams = new Bundle();
        if (bookIdReal != 0) {
            requestParams.putLong("bookrealid", bookIdReal);
            requestParams.putLong("note_uuid", mNoteUuid);
            requestParams.putInt("end_offset", endOffset);
            requestParams.putInt("cid", cid);
            requestParams.putBoolean("note_from_authorwords", isAuthorWord);
            this.fromAuthorWords = isAuthorWord;
            useCachedPage = false;
        }
        requestParams.putString("KEY_JUMP_PAGENAME", "page_name_section_comment");
        // The cast depends on the factory building a ParagraphCommentPage for this page name. The
        // page reports its events back through this object.
        commentPage = (ParagraphCommentPage) NativePageFactory.getInstance().createPage(requestParams,
                this);
        commentPage.setEventListener(this);
    }

    public ParagraphCommentPopupWindow(Activity activity, View anchorView) {
        this(activity, anchorView, 0L, 0L, 0, 0, false);
    }

    @Override
    protected void onViewCreated() {
        listView.setPullLoadEnable(true);
        listView.setShowFooter(true);
        listView.setXListViewListener(new XListView.LoadListener() {

            @Override
            public void onLoadMore() {
                loadNextPage();
            };
        });

        // Debounced against repeated taps. With a listener set, it forwards the tap, records the
        // stats events, and closes the popup so the caller can take over input.
        inputLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (commentListener != null) {
                    commentListener.onInputClick();
                    if (!importBook) {
                        RDM.stat("event_Z64",
                                null,
                                activity);
                    }
                    if (showGuideText) {
                        RDM.stat("event_Z94",
                                null,
                                activity);
                    }
                    dismissPopup();
                }

            }
        });
        View reload = loadingFailedLayout.findViewById(com.ixlefen.fangtang.R.id.empty_page_reload);
        if (reload != null) {
            reload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the first page without forcing a refresh.
                    loadCommentPage(false);
                }
            });
        }
        // This empty listener consumes taps on the loading area so they do not reach contentView,
        // which would dismiss the popup.
        loadContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        if (activity != null) {
            listAdapter = new ComicChapterAdapter(activity);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * 设置要合并进评论列表的笔记
     */
    public void setNotes(List<BookNote> newNotes) {
        // A null list is ignored and keeps the previous notes. The stored notes are merged into
        // every page that loads afterwards.
        if (newNotes != null) {
            notes.clear();
            notes.addAll(newNotes);
        }
    }

    /**
     * Hides the loading area and the list and shows one guide line: the author-words text, or an
     * entry picked at random, with an index from 0 up to the array length minus one.
     */
    public void showGuide() {
        loadContainer.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        guideText.setVisibility(View.VISIBLE);
        if (fromAuthorWords) {
            guideText.setText(com.ixlefen.fangtang.R.string.note_activie_authorwords);
        } else {
            String[] ss = activity.getResources().getStringArray(com.ixlefen.fangtang.R.array.section_comment_guide_text);
            guideText.setText(ss[new Random().nextInt(ss.length)]);
        }
        showPopup();
        RDM.stat("event_Z91",
                null,
                activity);

    }

    @Override
    public void updateArrow() {
        // The base call must come first, because showGuide and the load paths end in showPopup,
        // which needs the arrow state.
        super.updateArrow();
        if (fromAuthorWords) {
            RDM.stat("event_z436",
                    null,
                    activity);
        }
        if (showGuideText) {
            showGuide();
        } else {
            if (useCachedPage) {
                // Cached mode hands commentPage to messageHandler as message 31000000. That calls
                // onPageLoaded(0), which, not being 500000, never chains a next-page load.
                Message msg = new Message();
                msg.obj = commentPage;
                msg.what = 31000000;
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
            } else {
                // When no cached file exists for the request URL, the popup opens at once with a
                // transparent list behind the loading panel; otherwise it waits for the page to
                // arrive. Both paths then load with refresh.
                File file = NativePageManager.getInstance().getCachedImage(commentPage.getRequestUrl());
                if (file == null || !file.exists()) {
                    // 改成透明
                    if (listView != null) {
                        listView.setAlpha(0);
                    }
                    showPopup();
                }
                loadCommentPage(true);
            }
            if (!importBook) {
                Map<String, String> dws = new HashMap<>();
                if (book != null) {
                    dws.put("form", String.valueOf(book.getBookForm()));
                    dws.put("sex", String.valueOf(book.getBookSex()));
                }
                RDM.stat("event_Z60",
                        dws,
                        activity);
            }
        }

    }

    // 加载评论内容
    private void loadCommentPage(boolean needRefresh) {
        // Marks a request in flight, so footer scrolling cannot start a next-page load until a
        // result or a failure resets loadState.
        showLoading();
        NativePageManager.getInstance().loadPage(activity.getApplicationContext(), commentPage, messageHandler,
                needRefresh);
        loadState = 1;
    }

    private void loadNextPage() {
        // Only one request runs at a time; a scroll while a load is pending is dropped.
        if (loadState != 0) {
            return;
        }
        if (commentPage.hasNextPage()) {
            if (nextPageParams == null) {
                nextPageParams = new Bundle(this.requestParams);
            }
            // When the index is 0, the params keep whatever a previous request left in them. The
            // 'nextpage' signal matters because messageHandler routes a result to nextPage when
            // its cache key contains that word.
            long pageIndex = commentPage.getNextPageIndex();
            if (pageIndex != 0) {
                nextPageParams.putLong("KEY_PAGEINDEX", pageIndex);
                nextPageParams.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
            }
            nextPage = NativePageFactory.getInstance().createPage(nextPageParams,
                    this);
            loadState = 1;
            nextPage.setRequestType(1001);
            NativePageManager.getInstance().loadPage(activity.getApplicationContext(), nextPage, messageHandler, false);
        } else if (listView != null) {
            // No further pages: the footer switches to its no-more state instead of loading.
            listView.setNoMoreData();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500000:
                case 500001: {
                    if (msg.obj != null) {
                        NativePage nativePage = (NativePage) msg.obj;
                        ((ParagraphCommentPage) nativePage).mergeNotes(notes);
                        String url = nativePage.getPageCacheKey();
                        String url_type_tag = "nextpage";
                        int urlType_start_index = url.indexOf(url_type_tag);
                        if (urlType_start_index != -1) {
                            // A next-page result that arrives when no next page is pending is
                            // dropped.
                            if (nextPage == null || loadState != 1) {
                                break;
                            }
                            nextPage.copyFrom(nativePage);

                        } else {
                            commentPage.copyFrom(nativePage);
                        }
                        if (msg.what == 500001) {
                            if (((ParagraphCommentPage) nativePage).hasHotNote()) {
                                RDM.stat("event_Z577",
                                        null,
                                        getContext());
                            }
                        }
                        onPageLoaded(msg.what);
                    }
                    break;
                }
                // A failed next page shows failure in the footer only; a failed first page shows
                // the failure panel. Either way loadState goes back to 0, so a retry can run.
                case 500004: {
                    if (nextPage != null) {
                        nextPage = null;
                        listView.showLoadFailed();
                    } else {
                        showLoadFailed();
                    }
                    loadState = 0;
                    break;
                }
                case 31000000: {
                    commentPage.mergeNotes(notes);
                    onPageLoaded(0);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void doFunction(Bundle args) {
        if (args.getInt("_key", 0) == 1) {// 打开编辑输入框
            ReaderBaseActivity activity = (ReaderBaseActivity) getFromActivity();
            boolean isParagraph = args.getBoolean("paragraph_key_private", false);
            if (LoginManager.isLoggedIn() || isParagraph) {
                openCommentEditor(args);
            } else {
                activity.startLogin();
                activity.setLoginNextTask(new LoginCallback() {

                    @Override
                    public void onLoginResult(int type) {
                        if (type == 1) {
                            ParagraphCommentPopupWindow.this.updateArrow();
                        }
                    }
                });
            }
        }
    }

    public void setIBook(IBook bk) {
        book = bk;
    }

    private void openCommentEditor(Bundle mBundle) {
        // The manager and its callbacks are created once; later calls only pass new arguments to
        // show.
        if (commentManager == null) {
            commentManager = new ParagraphCommentManager(activity);
            commentManager.setCommentAddCallback(new CommentAddCallback() {
                @Override
                public void onAddSuccess(ParagraphComment comment) {
                    // A successful new comment becomes a card at the top of the current list, and
                    // showPopup then re-runs placement for the new height.
                    ParagraphCommentCard card = new ParagraphCommentCard(commentPage, "");
                    CachedComment cachedComment = new CachedComment(comment);
                    card.fillData(cachedComment);
                    card.setEventListener(ParagraphCommentPopupWindow.this);
                    commentPage.getCardList().add(0, card);
                    listAdapter.setPage(commentPage);
                    listAdapter.updateCardList();
                    listAdapter.notifyDataSetChanged();
                    showPopup();
                }

                @Override
                public void onAddFailed() {

                }
            });
            commentManager.setParagraphCommentCallback(new ParagraphCommentCallback() {
                @Override
                public void onNoteChanged(BookNote mNote) {

                    commentListener.onNoteChanged(mNote);
                }

                @Override
                public void onCommentAdded(ParagraphComment mComment) {
                    // The caller is notified only when the comment carries a note. The first card
                    // with the same id is then removed, and the popup closes when no cards are
                    // left.
                    if (mComment.mNote != null && commentListener != null) {
                        commentListener.onCommentAdded(mComment);
                    }
                    String id = mComment.id;
                    List<BaseCard> cards = commentPage.getCardList();
                    for (int i = 0; i < cards.size(); i++) {
                        if (!cards.get(i).getCardId().equals(id)) {
                            continue;
                        }
                        commentPage.getCardList().remove(i);
                        listAdapter.setPage(commentPage);
                        listAdapter.updateCardList();
                        listAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (commentPage.getCardList().size() == 0) {
                        dismissPopup();
                    }
                }

                @Override
                public void onInputClick() {

                }
            });
        }
        // Passes the height from setBaseRect on to the editor.
        mBundle.putInt("key_view_height", viewHeight);
        commentManager.show(mBundle);
    }

    @Override
    public Activity getFromActivity() {
        return this.activity;
    }

    public void onPageLoaded(int type) {
        // A pending next page is handled first: an empty result ends paging, otherwise its cards
        // are appended. Both outcomes clear nextPage and loadState.
        if (nextPage != null && loadState == 1) {
            if (nextPage.getCardList().size() <= 0) {
                listView.setNoMoreData();
            } else {
                commentPage.addMore(nextPage);
                listView.stopLoadMore();
                listAdapter.setPage(commentPage);
                listAdapter.updateCardList();
                listAdapter.notifyDataSetChanged();
                if (!commentPage.hasNextPage()) {
                    listView.setNoMoreData();
                }
            }
            nextPage = null;
            loadState = 0;
        } else if (commentPage != null) {
            if (commentPage.getCardList().size() == 0) {
                // An empty cached page leaves a list that is already showing as it is; any other
                // empty result shows the guide.
                if (type == 500001 && listView.getVisibility() == View.VISIBLE) {

                } else {
                    showGuide();
                }
            } else {
                if (!commentPage.hasNextPage()) {
                    // With no next page, the footer is removed, so scrolling to the end cannot
                    // trigger loadNextPage.
                    listView.removeFooterView(listView.getXListFooter());
                }
                listAdapter.setPage(commentPage);
                listAdapter.updateCardList();
                listAdapter.notifyDataSetChanged();
                showList();
                showPopup();
                // Only the server's first page (500000; 500001 is the cached one) clears loadState
                // and fetches the next page at once.
                if (type == 500000) {
                    loadState = 0;
                    loadNextPage();
                }
            }
        }
    }

    private void showLoading() {
        loadContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingFailedLayout.setVisibility(View.GONE);
    }

    private void showList() {
        loadContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoadFailed() {
        // A list that is already showing stays in place. Otherwise the failure panel takes the
        // height left by the last layout pass.
        if (listView != null && listView.getVisibility() == View.VISIBLE) {

        } else {
            loadContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadingFailedLayout.setVisibility(View.VISIBLE);
            loadContainer.getLayoutParams().height = (availableHeight - inputHeight);
        }
    }

    public void setParagraphCommentListener(ParagraphCommentCallback listener) {
        this.commentListener = listener;
    }

    public void setShowGuideText(boolean isShowGuideText) {
        this.showGuideText = isShowGuideText;
    }

    /**
     * Also written into the request params and suppresses the input and view stats events; it must
     * be set before updateArrow.
     */
    public void setIsImportBook(boolean isImportBook) {
        this.importBook = isImportBook;
        requestParams.putBoolean("paragraph_key_import", this.importBook);
    }

}
