/*
 * Shows the replies under one chapter comment, building on the shared comment fragment. The header
 * title comes from the page arguments, and a right-hand button opens the book's comment page for
 * the book id stored there. Tapping a reply picks an action by its REPLY_STATUS: status 4 opens
 * the reply box directly, while statuses 1, 2, 3 and 7 open a menu whose choices go through
 * onBottomMenuItemClicked. New replies are sent as an AddChapterReplyTask carrying the chapter id
 * that initReplyLayout copies into mOriginReplyBundle, and the server's answer replaces or adds
 * the matching card in mHoldPage. While resumed, the fragment stays registered with
 * WorldNewsManager.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.protocol.AddChapterReplyTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.sns.report.SnsReportManager;
import com.qq.reader.module.sns.reply.card.ReplyXListFooter;
import com.qq.reader.module.sns.reply.comment.ChapterCommentPage;
import com.qq.reader.module.sns.reply.comment.ReplyCommentPage;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.strategy.RepeatShowStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.ContextMenuDialog;
import com.qq.reader.view.linearmenu.ListMenuDialog;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class NativeFragmentOfChapterComment extends NativeFragmentOfComment  implements WorldNewsCallback {
    protected TextView mTitleView;
    protected Button mRightButton;


    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_chapter_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageChapter";
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The back control lets the base back handling consume the press first; only when
        // onBackPress returns false is the host activity finished.
        View btnLeftBack = view.findViewById(R.id.profile_header_left_back);
        if (btnLeftBack != null) {
            btnLeftBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                }
            });
        }

        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        mRightButton = (Button) view.findViewById(R.id.profile_header_right_button);
        mRightButton.setText("书友圈");
        RDM.stat("event_Z447",null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initListViews(View view) {
        // The reply footer is attached before the base list setup runs, so that setup works on a
        // list that already has it.
        mXListView.setXListFooter(new ReplyXListFooter(view.getContext()));
        super.initListViews(view);
    }

    /**
     * 设置Views中的数据，只有在刷新数据后调用
     */
    @Override
    protected void setViewsData() {
        super.setViewsData();
        // Title and book id are read from the page arguments on each refresh; an empty or missing
        // title leaves the current header text unchanged.
        Bundle bundle = mHoldPage.getPageArguments();
        String bookName = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(bookName)) {
            mTitleView.setText(bookName);
        }
        // A missing book id reads as 0; the id is captured by the click listener, so each refresh
        // installs a new listener holding the latest value.
        final long bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The debounced click does nothing once the fragment is detached, since there is
                // no activity to open the comment page from.
                if(getActivity()!=null) {
                    JumpUtil.openCommentPage(getActivity(), bookId, null, 0, false, 1, new JumpActivityParameter());
                }

            }
        });
    }

    @Override
    protected void initBottomBtns(View view) {
        // The bottom bar opens the reply box against mOriginReplyBundle, the bundle
        // initReplyLayout fills with the chapter id; its listener is set before the base setup
        // runs.
        mComment_Detail_Bottom_Btns = view.findViewById(R.id.comment_bottom_btns);
        if (mComment_Detail_Bottom_Btns != null) {
            mComment_Detail_Bottom_Btns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupReplyLayout(mOriginReplyBundle);
                }
            });
        }
        super.initBottomBtns(view);
    }

    @Override
    protected void initReplyLayout() {
        // A missing chapter id is stored as -1; it goes into mOriginReplyBundle before the base
        // reply setup so replies started from the bottom bar carry it, and obtainAddReplyNetTask
        // reads the same key back.
        int chapterId = mHoldPage.getPageArguments().getInt(
                "URL_BUILD_PERE_CHAPTER_ID", -1);
        mOriginReplyBundle.putInt("URL_BUILD_PERE_CHAPTER_ID",
                chapterId);
        super.initReplyLayout();
    }

    @Override
    public void onUpdate() {
        // Both paging values are rewritten into the page arguments on every update, before the
        // base update runs, so each update starts from the same settings.
        Bundle pageArguments = mHoldPage.getPageArguments();
        pageArguments.putInt("floor_index",
                2147473647);
        pageArguments.putInt("floor_next",
                -20);
        super.onUpdate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onReplyClicked(Bundle reply) {
        // Statuses other than the ones listed below do nothing when tapped.
        int status = reply.getInt("REPLY_STATUS");
        switch (status) {
            case 4:
                popupReplyLayout(reply);
                break;
            case 1:
            case 2:
            case 3:
            case 7:
                // getAuthorMenu returns null when the fragment has no activity, so the menu is
                // shown only when one was built.
                ContextMenuDialog dialog = getAuthorMenu(reply);
                if(dialog != null) {
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected ContextMenuDialog getAuthorMenu(Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        mBottomContextMenu = new ContextMenuDialog(activity);
        mBottomContextMenu.addItem(1, "回复", bundle);
        switch (bundle.getInt("REPLY_STATUS")) {
            case 1:
                // For statuses 1 and 3, extra items appear only when mHoldPage is a
                // ReplyCommentPage: commentCmr 0 adds report (id 6); any other value adds delete
                // (id 0), preceded by unban (id 5) when REPLY_USER_BLACK is 1 or a seven-day mute
                // (id 4) when it is 0. Example: status 3, commentCmr 1, REPLY_USER_BLACK 0 gives
                // reply, mute, delete.
                if ((mHoldPage instanceof ReplyCommentPage)) {
                    int type = ((ReplyCommentPage)mHoldPage).commentCmr;
                    if (type == 0) {
                        mBottomContextMenu.addItem(6, "举报", bundle);
                    } else {
                        // Without the REPLY_USER_BLACK key, or with a value other than 0 or 1, no
                        // ban item is added but delete still is.
                        if (bundle.containsKey("REPLY_USER_BLACK")) {
                                int black = bundle.getInt("REPLY_USER_BLACK");
                                if (black == 1) {
                                    mBottomContextMenu.addItem(5, "解禁", bundle);
                                } else if (black == 0) {
                                    mBottomContextMenu.addItem(4, "禁言7天", bundle);
                                }
                        }
                        mBottomContextMenu.addItem(0, "删除", bundle);
                    }
                }
                break;
            case 2:
                // Status 2 offers both report and delete whatever the page type.
                mBottomContextMenu.addItem(6, "举报", bundle);
                mBottomContextMenu.addItem(0, "删除", bundle);
                break;
            case 3:
                if ((mHoldPage instanceof ReplyCommentPage)) {
                    int type = ((ReplyCommentPage)mHoldPage).commentCmr;
                    if (type == 0) {
                        mBottomContextMenu.addItem(6, "举报", bundle);
                    } else {
                        if (bundle.containsKey("REPLY_USER_BLACK")) {
                            int black = bundle.getInt("REPLY_USER_BLACK");
                            if (black == 1) {
                                mBottomContextMenu.addItem(5, "解禁", bundle);
                            } else if (black == 0) {
                                mBottomContextMenu.addItem(4, "禁言7天", bundle);
                            }
                        }
                        mBottomContextMenu.addItem(0, "删除", bundle);
                    }
                }
                break;
        }

        mBottomContextMenu
                .setOnReasonSelectListener(new ListMenuDialog.OnReasonSelectListener() {
                    @Override
                    public boolean onSelect(int which, Bundle bundle) {
                        return onBottomMenuItemClicked(which, bundle);
                    }
                });
        // Cancelling the menu also closes any open panels of the host window, if the fragment is
        // still attached.
        mBottomContextMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().closeAllPanels();
                }
            }
        });
        return mBottomContextMenu;
    }

    protected boolean onBottomMenuItemClicked(int menuId, Bundle data) {
        // The menu is cancelled first for every id; handled ids return true and any other id
        // returns false.
        mBottomContextMenu.cancel();
        switch (menuId) {
            case 1:
                RDM.stat("event_B365",null, ReaderApplication.getApplicationImp());
                popupReplyLayout(data);
                return true;
            case 0:
                showDialog(609, data);
                return true;
            case 4:
                // Ids 4 and 5 call the same ban setter, with true for the mute item and false for
                // the unban item.
                setBanComment(true, data);
                return true;
            case 5:
                setBanComment(false, data);
                return true;
            case 6:
                RDM.stat("event_B364",null, ReaderApplication.getApplicationImp());
                showReportDialog(data);
                return true;
        }
        return false;
    }

    @Override
    protected void showReportDialog(final Bundle bundle) {
        // toReport is deferred through DensityUtil.runAfterLayout rather than run at once; the
        // bundle is final so the deferred run can use it.
        DensityUtil.runAfterLayout(getFromActivity(), new Runnable() {
            @Override
            public void run() {
                toReport(bundle);
            }
        });
    }

    /**
     * 举报
     */
    private void  toReport(Bundle bundle){
        // A null bundle reports nothing.
        if (bundle != null) {
            boolean is_reply = bundle.getBoolean("is_reply", false);
            String id;
            int type;
            // A comment is reported with COMMENT_ID and type 5, a reply with REPLY_ID and type 6;
            // is_reply defaults to false, so bundles without it report the comment.
            if(!is_reply) {
                id = bundle.getString("COMMENT_ID");
                type = 5;
            } else {
                id = bundle.getString("REPLY_ID");
                type = 6;
            }

            long bid = 0;
            // A missing or non-numeric BID falls back to 0 instead of aborting the report.
            try {
                bid = Long.parseLong(bundle.getString("BID", ""));
            } catch (Exception e) {
            }
            SnsReportManager.getInstance().report(getFromActivity(), type, id, bid);
        }
    }

    @Override
    protected void onAddReplySuccess(JSONObject retData) throws Exception {
        final JSONObject reply = retData.optJSONObject("reply");
        // mHoldPage must be a ChapterCommentPage here, or the cast throws.
        ChapterCommentPage chapterCommentPage = (ChapterCommentPage) mHoldPage;
        // A result of -1 means no card had this signal, so the server reply goes after the
        // REPLY_TITLE card; otherwise it is added at the returned position. Example: a removed
        // card at position 3 leads to addCardAt(3, reply).
        int replieId = chapterCommentPage.removeCardBySignal(retData.optString("signal"));
        if (replieId == -1) {
            chapterCommentPage.addCardAfterSignal("REPLY_TITLE", reply);
        } else {
            chapterCommentPage.addCardAt(replieId, reply);
        }
        refresh();
    }

    @Override
    protected void onAddReplyFaild(JSONObject retData) throws Exception {
        // A missing message key throws before anything is shown; a missing signal key throws after
        // the toast, leaving the card in place.
        String message = retData.getString("message");
        ReaderToast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
        String signal = retData.getString("signal");
        // The list is refreshed only when a card with this signal was actually removed.
        if (((ReplyCommentPage) mHoldPage)
                .removeCardBySignal(signal) != -1) {
            refresh();
        }
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle data) {
        // Reads the fields of the reply box bundle: missing quoted ids and comment id become empty
        // strings, the chapter id -1 and the chapter UUID 0, while ints without a key read as 0.
        long chapterUUID;
        String bid = data.getString("BID");
        String quotedReplyId = data.getString("REPLY_ID",
                "");
        String quotedUid = data.getString("REPLY_UID", "");
        String commentId = data.getString("COMMENT_ID", "");
        int replyType = data.getInt("REPLY_TYPE");
        int chapterId = data.getInt("URL_BUILD_PERE_CHAPTER_ID", -1);
        chapterUUID = data.getLong("URL_BUILD_PERE_CHAPTER_UUID");
        String fakeReplyId = data.getString("REPLY_FAKE_REPLYID");
        String content = data.getString("REPLY_CONTENT");
        int cType = data.getInt("CTYPE");
        AddChapterReplyTask task = new AddChapterReplyTask(bid, replyType,
                commentId, quotedReplyId, quotedUid, content, fakeReplyId,
                chapterId, chapterUUID, cType);

        return task;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is undone in onPause, so the manager holds this fragment only while it
        // is resumed.
        WorldNewsManager.getInstance().registerItem(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WorldNewsManager.getInstance().unregisterItem(this);
    }

    @Override
    public WorldNewsStrategy getShowWorldNewsStrategy() {
        return new RepeatShowStrategy();
    }

    public boolean isWorldNewsCanShow() {
        // World news is always allowed on this page, and getPageOrigin reports the fixed value 6.
        return true;
    }

    public int getPageOrigin() {
        return 6;
    }

    public Context getWorldNewsContext() {
        Activity context = getActivity();
        // Returns null once the fragment is detached or its activity is finishing, so callers get
        // no context for a closing screen.
        if (context == null || context.isFinishing()) {
            return null;
        }
        return context;
    }

}
