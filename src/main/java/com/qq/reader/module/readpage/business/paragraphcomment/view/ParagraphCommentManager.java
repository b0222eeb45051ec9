/*
 * Drives the posting of one paragraph comment, from text entry to the callbacks. show opens a
 * dialog, and publish builds a BookNote from the bundle and queues a NoteCreateTask. A successful
 * reply stores the server's id and time on the note, registers an item with NoteManager, turns the
 * note into a ParagraphComment and runs both callbacks. Every failure reaches only the add
 * callback. The callback fields are read when the posted runnable runs, not when the post was
 * made.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.NoteCreateTask;
import com.qq.reader.module.readpage.business.note.NoteItem;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.CommentAddCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.BookNote;

import org.json.JSONObject;

/**
 * The editor of a paragraph comment: asks for the text, posts it as a note on the paragraph that
 * the page's arguments name (bookrealid, cid, note_uuid, end_offset; private when
 * paragraph_key_private) and hands the posted comment to the callbacks on the main thread.
 */
public class ParagraphCommentManager {
    private final Activity activity;
    /**
     * Results are posted to the main looper, so callbacks run on the main thread whichever thread
     * the task reports on.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private CommentAddCallback commentAddCallback;
    private ParagraphCommentCallback paragraphCommentCallback;

    public ParagraphCommentManager(Activity activity) {
        this.activity = activity;
    }

    public void setCommentAddCallback(CommentAddCallback callback) {
        this.commentAddCallback = callback;
    }

    public void setParagraphCommentCallback(ParagraphCommentCallback callback) {
        this.paragraphCommentCallback = callback;
    }

    /** Opens the editor for the paragraph the bundle names. */
    public void show(final Bundle args) {
        // A new dialog and text field are built on every call, each bound to the bundle it was
        // shown for.
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton("发表", (d, which) -> publish(input.getText().toString(), args))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Posts the text as a comment on the paragraph; empty text posts nothing. */
    public void publish(String text, Bundle args) {
        // Whitespace-only text counts as empty: "  " trims to nothing and returns before any task
        // is made. Null text is treated the same.
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            return;
        }
        // A null bundle throws here; missing keys read as 0 or false from the Bundle getters.
        final int cid = args.getInt("cid");
        final BookNote note = new BookNote(-1L, args.getInt("end_offset"), "", "", "", "", text,
                System.currentTimeMillis(), cid, args.getLong("note_uuid"), cid, args.getLong("note_uuid"),
                args.getLong("bookrealid"), 0);
        // The end offset is also stored as the paragraph offset, which toComment copies into the
        // comment.
        note.setParagraphOffset(args.getInt("end_offset"));
        // Without the key the comment is public, which toComment turns into pub 1.
        note.setPrivate(args.getBoolean("paragraph_key_private", false));
        TaskScheduler.getInstance().addTask(new NoteCreateTask(note, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // A missing code counts as -1, so only an explicit 0 means success.
                    if (reply.optInt("code", -1) != 0) {
                        failed();
                        return;
                    }
                    // The server's id is kept. Its createTime replaces the local one only when
                    // present; otherwise the time taken at publish stays.
                    note.setParaCommentId(reply.optString("paraCmtId"));
                    note.setCreateTime(reply.optLong("createTime", note.getCreateTime()));
                    // Registers a fresh item with no praise under the note's uuid, replacing any
                    // earlier item for it.
                    NoteManager.getInstance().putNoteItem(new NoteItem(note.getUuid()));
                    // Built before posting, so the runnable only hands over finished objects.
                    final ParagraphComment comment = toComment(note);
                    main.post(() -> {
                        if (commentAddCallback != null) {
                            commentAddCallback.onAddSuccess(comment);
                        }
                        if (paragraphCommentCallback != null) {
                            paragraphCommentCallback.onNoteChanged(note);
                        }
                    });
                } catch (Exception e) {
                    // Any parse or conversion error ends in the same failure callback.
                    failed();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                failed();
            }
        }));
    }

    private void failed() {
        // Failure is posted as well, so onAddFailed always runs on the main thread; with no add
        // callback set, nothing happens.
        main.post(() -> {
            if (commentAddCallback != null) {
                commentAddCallback.onAddFailed();
            }
        });
    }

    private static ParagraphComment toComment(BookNote note) {
        ParagraphComment c = new ParagraphComment();
        // The comment's id is the local uuid. The server's paraCmtId stays on the note held in
        // mNote.
        c.id = note.getUuid();
        c.mNote = note;
        c.creatTime = note.getCreateTime();
        c.replyContent = note.getNoteContent();
        // Private gives 0 and public gives 1.
        c.pub = note.isPrivate() ? 0 : 1;
        c.paragraphOffset = note.getParagraphOffset();
        c.startCid = note.getStartCid();
        c.endCid = note.getEndCid();
        c.fansLevel = -1;
        LoginUser user = LoginManager.getLoginUser();
        // Name and icon are filled only for a logged-in user; otherwise they keep
        // ParagraphComment's defaults.
        if (LoginManager.isLoggedIn() && user != null) {
            c.userName = user.getNickName();
            c.userIcon = user.getAvatarUrl();
        }
        return c;
    }
}
