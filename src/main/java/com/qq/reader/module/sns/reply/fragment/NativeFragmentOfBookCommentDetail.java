/*
 * Adds the comment's management menu to the chapter-comment screen. After each load,
 * showSuccessPage reads the manager flag and the writer uid and labels the right title button. For
 * a manager or the writer it also wires the button to showCommentMenu. The top, best and lock
 * items send a task carrying the toggled state. afterAction then toasts the answer on the main
 * thread and, on success, reloads with onUpdate, so the next showSuccessPage relabels the menu.
 * Delete asks first, then sends its task and closes the activity without waiting for the answer.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBestCommentTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetLockPostTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetTopTask;
import com.qq.reader.common.readertask.protocol.DelCommentTask;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.impl.BookCommentDetailPage;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.ContextMenuDialog;
import com.qq.reader.view.linearmenu.ListMenuDialog;

import org.json.JSONObject;

/**
 * A book comment's detail: the comment, its replies and the reply bar as the chapter comments
 * have them (a tap on a reply, function_type 4, opens its menu). The title bar's 管理 offers the
 * comment's own actions to whom the answer allows them: a manager of the book's comments ("cmr")
 * sets it on top, best or locked (or back), and a manager or its writer deletes it.
 */
public class NativeFragmentOfBookCommentDetail extends NativeFragmentOfChapterComment {
    /** The status of a locked comment (an open one is 6, the page's default). */
    private static final int STATUS_LOCKED = 5;

    /** Each load brings the comment's flags: the title bar offers what they allow. */
    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        final BookCommentDetailPage page = (BookCommentDetailPage) mHoldPage;
        // Any non-zero commentCmr counts as a manager.
        final boolean manager = page.commentCmr != 0;
        // Counts as the writer only when logged in and the comment's userUid equals the logged-in
        // user's id.
        boolean writer = LoginManager.isLoggedIn() && page.userUid.equals(LoginManager.getLoginUser().getUserId());
        if (!manager && !writer) {
            // For anyone else the button only shows 书友圈; its click handler is not changed here.
            mRightButton.setText("书友圈");
            return;
        }
        mRightButton.setText("管理");
        // The listener holds this load's page and flag; the next load sets a new listener with
        // fresh flags.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentMenu(page, manager);
            }
        });
    }

    private void showCommentMenu(final BookCommentDetailPage page, boolean manager) {
        final ContextMenuDialog menu = new ContextMenuDialog(getActivity());
        // Only managers get items 0 to 2; a writer alone sees just delete.
        if (manager) {
            menu.addItem(0, page.topFlag == 1 ? "取消置顶" : "置顶", null);
            menu.addItem(1, page.betterFlag == 1 ? "取消加精" : "加精", null);
            menu.addItem(2, page.commentStatus == STATUS_LOCKED ? "解锁" : "锁帖", null);
        }
        menu.addItem(3, "删除", null);
        menu.setOnReasonSelectListener(new ListMenuDialog.OnReasonSelectListener() {
            @Override
            public boolean onSelect(int which, Bundle bundle) {
                // The menu is closed before the action starts.
                menu.cancel();
                String id = page.commentId;
                switch (which) {
                    case 0:
                        // The boolean is the new state: topFlag 1 sends false (take off top), and
                        // any other value sends true.
                        send(new CommentDetailSetTopTask(afterAction(), id, page.bookId, page.getCtype(),
                                page.topFlag != 1));
                        return true;
                    case 1:
                        // As with top: betterFlag 1 sends false, and anything else sends true.
                        send(new CommentDetailSetBestCommentTask(afterAction(), id, page.bookId, page.getCtype(),
                                page.betterFlag != 1));
                        return true;
                    case 2:
                        // commentStatus 5 sends false (unlock); 6 or any other status sends true
                        // (lock).
                        send(new CommentDetailSetLockPostTask(afterAction(), id, page.bookId, page.getCtype(),
                                page.commentStatus != STATUS_LOCKED));
                        return true;
                    case 3:
                        confirmDelete(page);
                        return true;
                }
                // An unknown item is reported as not handled.
                return false;
            }
        });
        menu.show();
    }

    private void send(ReaderProtocolTask task) {
        TaskScheduler.getInstance().addTask(task);
    }

    /** A taken action shows once the comment is loaded again; a refused one says so. */
    private ProtocolTaskListener afterAction() {
        // Each action gets its own listener; its callbacks may arrive off the main thread, so all
        // UI work is posted to mHandler.
        return new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                JSONObject ret;
                try {
                    ret = new JSONObject(json);
                } catch (Exception e) {
                    // A body that doesn't parse becomes an empty object. Its code then defaults to
                    // -1, so it counts as refused with 操作失败.
                    ret = new JSONObject();
                }
                // Only code 0 counts as done; the server's msg is shown otherwise.
                final boolean done = ret.optInt("code", -1) == 0;
                final String message = ret.optString("msg", "操作失败");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached before the post ran, there is neither a
                        // toast nor a reload.
                        if (getActivity() == null) {
                            return;
                        }
                        // Success shows a fixed 已设置; refusal shows the server's msg or the
                        // default.
                        ReaderToast.makeText(getApplicationContext(), done ? "已设置" : message,
                                Toast.LENGTH_SHORT).show();
                        if (done) {
                            // onUpdate reloads the page, so showSuccessPage runs again with the
                            // new flags.
                            onUpdate();
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // An error goes through the data path with an empty body, which fails to parse. It
                // therefore ends as the 操作失败 toast.
                onConnectionRecieveData(task, "", 0);
            }
        };
    }

    private void confirmDelete(final BookCommentDetailPage page) {
        final Activity activity = getActivity();
        // The delete confirmation's OK sends the task with no listener, then toasts and finishes
        // the activity at once. The server's answer is never seen.
        new AlertDialog.AlertDialogBuilder(activity).setTitle("删除").setMessage("删除这条评论吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bookId is sent as a string here, while the flag tasks take it as it is.
                        send(new DelCommentTask(String.valueOf(page.bookId), page.commentId, page.getCtype()));
                        ReaderToast.makeText(getApplicationContext(), "已删除", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /** A book comment's reply card asks with function_type 4 where the chapter's asks with 5. */
    @Override
    public void doFunction(Bundle bundle) {
        // The bundle must also carry REPLY_STATUS; a type-4 bundle without it goes on to the
        // parent.
        if (bundle != null && bundle.getInt(BookClubJump.KEY_FUNCTION_TYPE, -1) == 4
                && bundle.containsKey("REPLY_STATUS")) {
            onReplyClicked(bundle);
            return;
        }
        super.doFunction(bundle);
    }
}
