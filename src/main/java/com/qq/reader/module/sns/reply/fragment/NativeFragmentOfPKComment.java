/*
 * Shows a PK comment with its replies, reusing the chapter layout and the shared comment fragment.
 * Tapping a reply with REPLY_STATUS 2 opens a reply and delete menu handled by
 * onBottomMenuItemClicked; any other status opens a reply and report menu whose actions use the
 * tapped bundle directly. Replies are sent as an AddPKReplyTask, and the server's answer replaces
 * or adds the matching card in mHoldPage, which must be a ReplyCommentPage, and a PkCommentPage
 * for showSuccessPage. showSuccessPage sets the list footer and the reply box from whether the
 * list is empty or full and from the PK's status.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.protocol.AddPKReplyTask;
import com.qq.reader.module.bookstore.qnative.card.impl.PKReplyXListFooter;
import com.qq.reader.module.sns.report.SnsReportManager;
import com.qq.reader.module.sns.reply.comment.PkCommentPage;
import com.qq.reader.module.sns.reply.comment.ReplyCommentPage;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.ContextMenuDialog;
import com.qq.reader.view.linearmenu.ListMenuDialog;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * PK评论及回复
 */
public class NativeFragmentOfPKComment extends NativeFragmentOfComment {
    protected TextView mTitleView;

    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_chapter_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePagePK";
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        String hint = getString(R.string.secondpage_card_pkreply_maxhint);
        // mReplyLayout must exist by the time the base setup returns; it gets the PK-specific hint
        // string from resources.
        mReplyLayout.setMaxHint(hint);

        View btnLeftBack = view.findViewById(R.id.profile_header_left_back);
        if (btnLeftBack != null) {
            btnLeftBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back control lets the base back handling consume the press first; only
                    // when onBackPress returns false is the activity finished.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                }
            });
        }

        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        RDM.stat("event_Z448",null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initListViews(View view) {
        // The PK footer is attached before the base list setup runs.
        mXListView.setXListFooter(new PKReplyXListFooter(view.getContext()));
        super.initListViews(view);
    }

    /**
     * 设置Views中的数据，只有在刷新数据后调用
     */
    @Override
    protected void setViewsData() {
        super.setViewsData();
        Bundle bundle = mHoldPage.getPageArguments();
        // Only the title is set here; an empty or missing title keeps the current header text.
        String bookName = bundle.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(bookName)) {
            mTitleView.setText(bookName);
        }
    }

    @Override
    protected void initBottomBtns(View view) {
        super.initBottomBtns(view);
    }

    @Override
    public void onUpdate() {
        Bundle pageArguments = mHoldPage.getPageArguments();
        // Both paging values are rewritten on every update, before the base update runs.
        pageArguments.putInt("floor_index", 2147473647);
        pageArguments.putInt("floor_next", -20);
        super.onUpdate();
    }

    @Override
    protected void onReplyClicked(Bundle reply) {
        int status = reply.getInt("REPLY_STATUS");
        switch (status) {
            case 2:
                ContextMenuDialog dialog = getAuthorMenu(reply);
                if(dialog != null) {
                    dialog.show();
                }
                break;
            default:
                // Every status other than 2 gets the reply and report menu.
                showLinerMenu(reply);
                break;
        }
    }

    private void showLinerMenu(final Bundle args) {
        ContextMenuDialog menu = new ContextMenuDialog(getFromActivity());
        // Items carry no bundle; the listener uses the captured args instead of its own bundle
        // parameter.
        menu.addItem(0, "回复", null);
        menu.addItem(1, "举报", null);

        menu.setOnReasonSelectListener(new ListMenuDialog.OnReasonSelectListener() {

            @Override
            public boolean onSelect(int which, Bundle bundle) {
                switch (which) {
                    case 0:
                        popupReplyLayout(args);
                        break;
                    case 1:
                        // Reporting passes the whole tapped bundle to SnsReportManager.
                        SnsReportManager.getInstance().report(getFromActivity(), args);
                        break;
                    default:
                        break;
                }
                // Returns false for every choice, unlike onBottomMenuItemClicked, which returns
                // true for the ids it handles.
                return false;
            }
        });
        if (!menu.isShowing())
            menu.show();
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
            case 2:
                mBottomContextMenu.addItem(0, "删除", bundle);
                break;
        }
        mBottomContextMenu
                .setOnReasonSelectListener(new ListMenuDialog.OnReasonSelectListener() {
                    @Override
                    public boolean onSelect(int which, Bundle bundle) {
                        return onBottomMenuItemClicked(which, bundle);
                    }
                });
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
        // The menu is cancelled first; reply and delete return true and any other id returns
        // false.
        mBottomContextMenu.cancel();
        switch (menuId) {
            case 1:
                popupReplyLayout(data);
                return true;
            case 0:
                showDialog(609, data);
                return true;
        }
        return false;
    }

    @Override
    protected void onAddReplySuccess(JSONObject retData) throws Exception {
        final JSONObject reply = retData.optJSONObject("reply");
        int replieId;
        ReplyCommentPage commentPage = (ReplyCommentPage)mHoldPage;
        // A result of -1 means no card had this signal, so the reply goes after the REPLY_TITLE
        // card; otherwise it is added at the returned position.
        replieId = commentPage.removeCardBySignal(retData.optString("signal"));
        if (replieId == -1) {
            commentPage.addCardAfterSignal("REPLY_TITLE", reply);
        } else {
            commentPage.addCardAt(replieId, reply);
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
        if (((ReplyCommentPage) mHoldPage)
                .removeCardBySignal(signal) != -1) {
            refresh();
        }
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle data) {
        // No chapter fields are read; missing quoted ids and comment id become empty strings and
        // missing ints read as 0.
        String bid = data.getString("BID");
        String quotedReplyId = data.getString("REPLY_ID",
                "");
        String quotedUid = data.getString("REPLY_UID", "");
        String commentId = data.getString("COMMENT_ID", "");
        int replyType = data.getInt("REPLY_TYPE");
        String fakeReplyId = data.getString("REPLY_FAKE_REPLYID");
        String content = data.getString("REPLY_CONTENT");
        int cType = data.getInt("CTYPE");
        AddPKReplyTask task = new AddPKReplyTask(bid, replyType, commentId,
                quotedReplyId, quotedUid, content, fakeReplyId,
                cType, 0);
        return task;
    }

    @Override
    public void showSuccessPage() {
        showBasicSuccessView();
        // The reply box is made visible only on the first success page; after that its visibility
        // is left to the branches below.
        if (!mBottomBtsInited) {
            mBottomBtsInited = true;
            mReplyLayout.setVisibility(View.VISIBLE);
        }
        // An empty list gets a closed or end footer depending on pkStatus, a full page offers load
        // more, and anything else is complete. Example: an empty list with pkStatus 2 closes the
        // footer and hides the reply box.
        if (mHoldPage.isListEmpty()) {
            // PK status 2: the PK is over, replies are closed
            if (((PkCommentPage) mHoldPage).pkStatus == 2) {
                mXListView.setFooterClosed();
                mReplyLayout.setVisibility(View.GONE);
            } else {
                mXListView.setFooterEnd();
            }
        } else if (mHoldPage.isPageFull()) {
            mXListView.setFooterLoadMore();
        } else {
            mXListView.setFooterComplete();
        }
    }
}
