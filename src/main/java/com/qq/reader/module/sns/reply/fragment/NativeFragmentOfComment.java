/*
 * Base fragment for the reply-list screens. initViews wires the reply box: sending requires login,
 * a send goes to sendReply, and cancel hides the box. setViewsData fills mOriginReplyBundle from
 * the page arguments, so a reply without a target goes to the comment. popupReplyLayout records
 * the target bundle. sendReply merges that target over the origin bundle, shows a local card
 * tagged with a fake id, then sends the subclass's task. deliverReplyResult stores that id as
 * "signal" and hands the result to onAddReplySuccess or onAddReplyFaild on the main thread.
 * doFunction routes card actions, and syncSameReply spreads one card's change to its copies.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.DelReplyTask;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.reply.callback.ReplyCardCallback;
import com.qq.reader.module.sns.reply.comment.ReplyCommentPage;
import com.qq.reader.module.sns.report.SnsReportManager;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.ContextMenuDialog;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The base of the reply-list screens (chapter comments, PK comments): the list of a
 * {@link ReplyCommentPage}, a bar that opens the reply box, and the reply flow: a sent reply shows
 * at once as a fake card (its signal the fake id), which the server's reply replaces
 * ({@link #onAddReplySuccess}) or which goes again on failure ({@link #onAddReplyFaild}). A reply
 * card's tap (function_type 5) reaches {@link #onReplyClicked}, its comment button (10) opens the
 * reply box, and 1001 keeps the copies of one reply in step.
 */
public abstract class NativeFragmentOfComment extends NativePageFragmentforOther {
    protected View mComment_Detail_Bottom_Btns;
    protected ReplyView mReplyLayout;
    /** What a reply to the comment itself carries (book, comment, chapter, ctype). */
    protected Bundle mOriginReplyBundle = new Bundle();
    protected ContextMenuDialog mBottomContextMenu;
    /** Whether the bottom bar was shown after the first load. */
    protected boolean mBottomBtsInited;
    /** The reply the box is open for. */
    private Bundle mReplyTarget;

    /** Names the list in crash reports. */
    protected abstract String getListViewCrashTag();

    /** The task that sends the reply the bundle describes. */
    protected abstract ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle data);

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        initListViews(view);
        mReplyLayout = (ReplyView) view.findViewById(R.id.reply_layout);
        // The layout may have no reply box; every reply-box method checks for null.
        if (mReplyLayout != null) {
            mReplyLayout.setMask(view.findViewById(R.id.reply_mask));
            mReplyLayout.setReplyActionListener(new ReplyView.ReplyActionListener() {
                @Override
                public boolean canSend() {
                    if (LoginManager.isLoggedIn()) {
                        return true;
                    }
                    // A logged-out user is sent to login, and this send is refused.
                    LoginManager.startLogin(getActivity());
                    return false;
                }

                @Override
                public void onSend(CharSequence content) {
                    // A null text becomes empty, which sendReply ignores.
                    sendReply(content == null ? "" : content.toString());
                }

                @Override
                public void onCancel() {
                    hideReplyLayout();
                }

                @Override
                public void onTextChanged(CharSequence content) {
                }
            });
        }
        initBottomBtns(view);
    }

    /** Sets up the list (its footer); the list itself is ready. */
    protected void initListViews(View view) {
    }

    /** The bar at the bottom that opens the reply box. */
    protected void initBottomBtns(View view) {
        // A subclass may already have set the bar; it is looked up only when still null.
        if (mComment_Detail_Bottom_Btns == null) {
            mComment_Detail_Bottom_Btns = view.findViewById(R.id.comment_bottom_btns);
        }
        if (mComment_Detail_Bottom_Btns != null) {
            mComment_Detail_Bottom_Btns.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setViewsData() {
        super.setViewsData();
        initReplyLayout();
    }

    /** Fills what a reply to the comment itself carries, from the page's arguments. */
    protected void initReplyLayout() {
        Bundle args = mHoldPage.getPageArguments();
        // A missing book id argument gives 0, stored as the string "0".
        mOriginReplyBundle.putString("BID", String.valueOf(args.getLong("URL_BUILD_PERE_BOOK_ID")));
        mOriginReplyBundle.putInt("CTYPE", args.getInt("CTYPE"));
        mOriginReplyBundle.putLong("URL_BUILD_PERE_CHAPTER_UUID", args.getLong("URL_BUILD_PERE_CHAPTER_UUID"));
        // REPLY_TYPE 0 marks a reply to the comment itself; a target bundle can override it when
        // merged in sendReply.
        mOriginReplyBundle.putInt("REPLY_TYPE", 0);
    }

    /** Opens the reply box for the reply (or the comment) the bundle names. */
    protected void popupReplyLayout(Bundle bundle) {
        if (mReplyLayout == null) {
            return;
        }
        // A null bundle means a reply to the comment. The target stays set after sending, and
        // every popup sets it again.
        mReplyTarget = bundle != null ? bundle : mOriginReplyBundle;
        String name = mReplyTarget.getString("REPLY_USER_NAME");
        // For example, a target named Ann gives the hint "回复 Ann"; no name gives 写回复.
        mReplyLayout.setHint(TextUtils.isEmpty(name) ? "写回复" : "回复 " + name);
        mReplyLayout.setVisibility(View.VISIBLE);
        if (mComment_Detail_Bottom_Btns != null) {
            // The bottom bar is hidden while the box is shown; hideReplyLayout brings it back.
            mComment_Detail_Bottom_Btns.setVisibility(View.GONE);
        }
        mReplyLayout.prepareInput();
    }

    protected void hideReplyLayout() {
        if (mReplyLayout != null) {
            mReplyLayout.hideInput();
            mReplyLayout.setVisibility(View.GONE);
        }
        if (mComment_Detail_Bottom_Btns != null) {
            mComment_Detail_Bottom_Btns.setVisibility(View.VISIBLE);
        }
    }

    /** The id of the comment the page lists the replies of ("comment" of the page's data). */
    protected String getPageCommentId() {
        JSONObject data = mHoldPage.getJsonData();
        JSONObject comment = data == null ? null : data.optJSONObject("comment");
        // No page data or no comment object gives an empty id.
        return comment == null ? "" : comment.optString("commentid");
    }

    /** Shows the reply as a fake card at once and sends it. */
    protected void sendReply(String content) {
        // Blank text (spaces only) or a page that is not a ReplyCommentPage sends nothing, and the
        // box stays open.
        if (TextUtils.isEmpty(content.trim()) || !(mHoldPage instanceof ReplyCommentPage)) {
            return;
        }
        // Copying keeps the origin bundle unchanged; where both have a key, the target's value
        // wins.
        final Bundle data = new Bundle(mOriginReplyBundle);
        if (mReplyTarget != null) {
            data.putAll(mReplyTarget);
        }
        // COMMENT_ID comes from the page only when neither bundle carries one.
        if (TextUtils.isEmpty(data.getString("COMMENT_ID"))) {
            data.putString("COMMENT_ID", getPageCommentId());
        }
        // This id ties the local card to the server's answer.
        final String fakeId = "client_fake" + System.currentTimeMillis();
        data.putString("REPLY_FAKE_REPLYID", fakeId);
        data.putString("REPLY_CONTENT", content);
        ((ReplyCommentPage) mHoldPage).addLocalReply(data);
        // The local card shows before the server answers.
        notifyData();
        if (mReplyLayout != null) {
            mReplyLayout.setText("");
        }
        // The box is cleared and closed before the task is even queued.
        hideReplyLayout();
        ReaderProtocolJSONTask task = obtainAddReplyNetTask(data);
        // The listener keeps its own fakeId, so each answer finds its own card even with several
        // sends pending.
        task.registerNetTaskListener(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                JSONObject ret;
                try {
                    ret = new JSONObject(json);
                } catch (Exception e) {
                    // An unparseable body becomes an empty object: code -1, then the failure path.
                    ret = new JSONObject();
                }
                deliverReplyResult(ret, fakeId);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // A network error is treated like a refusal and gets the 回复失败 message.
                deliverReplyResult(new JSONObject(), fakeId);
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private void deliverReplyResult(final JSONObject ret, final String fakeId) {
        // Results are handled on mHandler's thread and dropped once the fragment is detached.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The signal lets the handlers find the local card carrying this fake id.
                    ret.put("signal", fakeId);
                    if (ret.optInt("code", -1) == 0) {
                        JSONObject reply = ret.optJSONObject("reply");
                        // For example, a reply with uid 1 and nickname Ann but no "user" object
                        // gets user {uid 1, nickname Ann, icon}. A missing field becomes an empty
                        // string.
                        if (reply != null && !reply.has("user")) {
                            // the server names the writer beside the reply
                            reply.put("user", new JSONObject().put("uid", reply.optString("uid"))
                                    .put("nickname", reply.optString("nickname")).put("icon", reply.optString("icon")));
                        }
                        onAddReplySuccess(ret);
                    } else {
                        // The server's msg, or 回复失败, is passed on as "message".
                        ret.put("message", ret.optString("msg", "回复失败"));
                        onAddReplyFaild(ret);
                    }
                } catch (Exception e) {
                    // Exceptions from put or from the handlers below are only logged; the local
                    // card is left as it is.
                    Logger.e(TAG, "reply result: " + e);
                }
            }
        });
    }

    /** The server took the reply: its reply takes the fake card's place. */
    protected void onAddReplySuccess(JSONObject retData) throws Exception {
        // Here only the list is redrawn.
        refresh();
    }

    /** The server refused the reply: the fake card goes. */
    protected void onAddReplyFaild(JSONObject retData) throws Exception {
        // removeCardBySignal returns -1 when no card had the signal; the list is redrawn only when
        // one went.
        if (((ReplyCommentPage) mHoldPage).removeCardBySignal(retData.optString("signal")) != -1) {
            refresh();
        }
    }

    /** A tap on a reply: by default the reply box opens for it. */
    protected void onReplyClicked(Bundle reply) {
        popupReplyLayout(reply);
    }

    /** The menu of a reply for the page's owner (or null). */
    protected ContextMenuDialog getAuthorMenu(Bundle bundle) {
        return null;
    }

    /** Dialog 609: confirm and delete the reply. */
    protected void showDialog(int id, final Bundle data) {
        Activity activity = getActivity();
        // Only dialog 609 is handled; other ids, or a detached fragment, do nothing.
        if (id != 609 || activity == null) {
            return;
        }
        new AlertDialog.AlertDialogBuilder(activity).setTitle("删除").setMessage("删除这条回复吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteReply(data);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    private void deleteReply(Bundle data) {
        String replyId = data.getString("REPLY_ID");
        // The delete goes out with no listener, and the card is removed at once without waiting
        // for the server.
        TaskScheduler.getInstance().addTask(new DelReplyTask(data.getString("BID"), replyId, data.getInt("CTYPE")));
        // A real card's signal is its reply id, so the same lookup used for fake cards finds it.
        if (mHoldPage instanceof ReplyCommentPage && ((ReplyCommentPage) mHoldPage).removeCardBySignal(replyId) != -1) {
            refresh();
        }
    }

    /** Bans (7 days) or frees the writer of the reply in the book's club. */
    protected void setBanComment(final boolean ban, Bundle data) {
        long bid = 0;
        try {
            // A missing or non-numeric BID leaves bid at 0.
            bid = Long.parseLong(data.getString("BID", "0"));
        } catch (NumberFormatException e) {
            // no book: the server refuses
        }
        TaskScheduler.getInstance().addTask(new CommentDetailSetBanCommentTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                // The answer's body isn't read; any received answer shows the ban or free text.
                toast(ban ? "已禁言" : "已解禁");
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                toast("操作失败");
            }
        }, data.getString("REPLY_UID"), bid, ban));
    }

    private void toast(final String text) {
        // Posting to mHandler keeps the toast on the handler's thread whatever thread the task
        // answers on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showReportDialog(Bundle bundle) {
        SnsReportManager.getInstance().report(getFromActivity(), bundle);
    }

    /** Back closes the reply box first; false when there was nothing to close. */
    public boolean onBackPress() {
        // A visible box consumes the back press.
        if (mReplyLayout != null && mReplyLayout.getVisibility() == View.VISIBLE) {
            hideReplyLayout();
            return true;
        }
        return false;
    }

    /** The next page starts below the lowest floor shown. */
    @Override
    public void loadNextPage() {
        if (!(mHoldPage instanceof ReplyCommentPage)) {
            super.loadNextPage();
            return;
        }
        ReplyCommentPage page = (ReplyCommentPage) mHoldPage;
        Bundle args = page.getPageArguments();
        // The page's floor_index is saved (or the default when unset) so it can be put back after
        // this load.
        int index = args.getInt("floor_index", 2147473647);
        // The request starts at the lowest floor shown.
        args.putInt("floor_index", page.minFloorIndex);
        // floor_next is always sent negative: a floorNext of 20 or -20 both send -20.
        args.putInt("floor_next", -Math.abs(page.floorNext));
        super.loadNextPage();
        // Restored after super.loadNextPage() so the arguments keep their first value for other
        // loads.
        args.putInt("floor_index", index);
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing function type reads as -1 and goes to the parent.
        switch (bundle.getInt(BookClubJump.KEY_FUNCTION_TYPE, -1)) {
            case 5:
                onReplyClicked(bundle);
                return;
            case 10:
                popupReplyLayout(bundle);
                return;
            case 1001:
                syncSameReply(bundle);
                return;
            default:
                super.doFunction(bundle);
        }
    }

    /** Another copy of a reply changed ("refresh": its agree; "resave": its data): follow it. */
    private void syncSameReply(Bundle bundle) {
        String replyId = bundle.getString("key_replyid");
        // The sending card's hash code is skipped so its own change doesn't come back to it.
        int sender = bundle.getInt("key_card_hashcode");
        Iterator<BaseCard> it = mHoldPage.getCardList().iterator();
        while (it.hasNext()) {
            BaseCard card = it.next();
            // Skipped: cards that aren't ReplyCardCallback, the sender, and cards of other
            // replies.
            if (!(card instanceof ReplyCardCallback) || card.hashCode() == sender
                    || !TextUtils.equals(replyId, ((ReplyCardCallback) card).replyId())) {
                continue;
            }
            // The sub action "refresh" copies the agree count and status; any other value, or
            // none, calls resaveData.
            if ("refresh".equals(bundle.getString("key_sub_action"))) {
                ((ReplyCardCallback) card).refreshAgreeView(bundle.getInt("key_agree"), bundle.getInt("key_agree_status"));
            } else {
                ((ReplyCardCallback) card).resaveData();
            }
        }
    }
}
