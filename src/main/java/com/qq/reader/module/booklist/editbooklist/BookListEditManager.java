/*
 * Sends book lists to the server and keeps a single local draft file for a new list. A new list is
 * saved as a draft first. If it has no id, one is requested with BookListGetBookListIdTask, and
 * then the list is committed with BookListCommitTask. An edit is committed directly along with
 * lists of added and removed book ids. Both tasks run on TaskScheduler. Server replies pass
 * through handleCommitResult, which sets the list's status and removes or keeps the draft. Results
 * are then reported by a local broadcast with action "bookListCommitResult", a CommitCallback, or
 * both. The draft is one JSON file under AppConstants.storageDir, so each save replaces any
 * earlier draft.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.BookListCommitTask;
import com.qq.reader.common.readertask.protocol.BookListGetBookListIdTask;
import com.qq.reader.module.booklist.common.BookList;
import com.ixlefen.fangtang.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListEditManager {

    private static BookListEditManager instance;

    /**
     * Creates the one shared instance on first use. Because the method is synchronized, concurrent
     * first calls still create only one.
     */
    public static synchronized BookListEditManager getInstance() {
        if (instance == null) {
            synchronized (BookListEditManager.class) {
                if (instance == null) {
                    instance = new BookListEditManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交新建的booklist
     *
     * @param bookList 草稿列表
     */
    public void submitBookList(final BookList bookList) {
        // The draft is saved before any network call, so the content is kept if the request fails.
        saveDraft(bookList);
        // An id above 0 means the server has already assigned one, so the id request is skipped.
        if (bookList.getId() > 0L) {
            doCommit(bookList, null, null, null, false);
        } else {
            BookListGetBookListIdTask idTask = new BookListGetBookListIdTask(new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A reply without "uuid" gives -1 and counts as a failure. The status
                        // becomes 101, the draft is saved, and a new-list result is broadcast.
                        long id = jsonObject.optLong("uuid", -1);
                        int retCode = jsonObject.optInt("retCode", -1);
                        String retMsg = jsonObject.optString("retMsg");
                        if (id < 0L) {//获取id失败
                            bookList.setStatus(101);
                            saveDraft(bookList);
                            broadcastCommitResult(bookList, retCode, retMsg, false);
                        } else {
                            // The id is set on the same BookList object. If the commit then fails,
                            // the draft saved in handleCommitResult keeps this id, and a later
                            // submit skips the id request.
                            bookList.setId(id);
                            doCommit(bookList, null, null, null, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    // A network failure is handled the same way as a missing id.
                    bookList.setStatus(101);
                    saveDraft(bookList);
                    broadcastCommitResult(bookList, -1, ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), false);
                }
            });
            TaskScheduler.getInstance().execute(idTask);
        }
    }

    /**
     * 编辑已存在的booklist
     */
    public void submitBookList(final BookList bookList, List<Long> addBooks, List<Long> deleteBooks, final CommitCallback callback) {
        // Edits never save a draft; for them, handleCommitResult only changes the status on
        // success.
        doCommit(bookList, addBooks, deleteBooks, callback, true);
    }

    /**
     * 提交书单
     *
     * @param bookList 待提交booklist
     * @param callback null表示直接广播结果
     */
    private void doCommit(final BookList bookList, List<Long> addBooks, List<Long> deleteBooks, final CommitCallback callback, final boolean isEdit) {
        BookListCommitTask commitTask = new BookListCommitTask(bookList, addBooks, deleteBooks, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int retCode = jsonObject.optInt("retCode", -1);
                    String retMsg = jsonObject.optString("retMsg");

                    // Status and draft are updated before anyone is notified, so the broadcast
                    // BookList already carries its final status.
                    handleCommitResult(bookList, retCode, isEdit);
                    // With a callback, the caller receives every reply, but the broadcast goes out
                    // only on success; for example, retCode 5 reaches only the callback. Without a
                    // callback, every reply is broadcast.
                    if (callback != null) {
                        callback.onCommitResult(retCode, retMsg);
                        if (retCode == 0) {
                            //提交成功时同样广播结果
                            broadcastCommitResult(bookList, 0, retMsg, isEdit);
                        }
                    } else {
                        broadcastCommitResult(bookList, retCode, retMsg, isEdit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // With a callback, a network error only reaches onCommitError and leaves status
                // and draft untouched. Without a callback, it is handled as retCode -1.
                if (callback != null) {
                    callback.onCommitError();
                } else {
                    handleCommitResult(bookList, -1, isEdit);
                    broadcastCommitResult(bookList, -1, ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), isEdit);
                }
            }
        }, isEdit);

        TaskScheduler.getInstance().execute(commitTask);
    }

    /**
     * 根据结果处理草稿
     */
    private void handleCommitResult(BookList bookList, int retCode, boolean isEdit) {
        // On success the status becomes 2 for a new list, whose draft is removed, or 3 for an
        // edit. On failure of a new list the status becomes 101 and the draft is saved.
        if (retCode == 0) {//发布成功删除草稿
            if (!isEdit) {
                bookList.setStatus(2);//修改状态
                deleteDraft();
            } else {
                bookList.setStatus(3);//修改状态
            }
        } else {
            if (!isEdit) {//是编辑的话status不变
                bookList.setStatus(101);//修改状态
                saveDraft(bookList);
            }
        }
    }

    /**
     * 读取草稿，不存在或读取失败时返回null
     */
    public BookList loadDraft() {
        BufferedReader bufferedReader = null;
        BookList bookList = null;
        Gson gson = new Gson();
        try {
            bufferedReader = new BufferedReader(
                    new FileReader(AppConstants.storageDir + "/bookList.draft"));
            // Gson reads the whole file as one BookList, in the same format saveDraft writes.
            bookList = gson.fromJson(bufferedReader, new TypeToken<BookList>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bookList;
    }

    /**
     * 保存草稿 文件名bookList.draft
     *
     * @return 传入的书单，内容为空不保存时返回null
     */
    public BookList saveDraft(BookList bookList) {
        if (bookList == null) {
            return null;
        }
        // The update time is stamped on the caller's object even when nothing is saved.
        bookList.setUpdateTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(bookList.getTitle())//题目,简介和书籍都没有的时候不保存
                && TextUtils.isEmpty(bookList.getDescription())
                && (bookList.getBooks() == null || bookList.getBooks().size() == 0)) {

            deleteDraft();//置空
            return null;
        }
        Gson gson = new Gson();
        File dataFile = new File(AppConstants.storageDir + "/bookList.draft");
        // An old file is deleted before writing. When no file exists, the parent directories are
        // created instead, since FileWriter cannot create a file in a missing directory.
        if (dataFile.exists()) {
            dataFile.delete();
        } else {
            dataFile.getParentFile().mkdirs();
        }
        Writer outputStreamWriter = null;
        try {
            outputStreamWriter = new FileWriter(dataFile);
            gson.toJson(bookList, outputStreamWriter);
        } catch (IOException e) {
            // A write failure is only logged and the list is still returned, so a non-null return
            // does not prove the draft was written.
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null)
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bookList;
    }

    /**
     * 删除草稿
     */
    public void deleteDraft() {
        // This is the same fixed path that loadDraft and saveDraft use, so this removes the only
        // draft.
        File file = new File(AppConstants.storageDir + "/bookList.draft");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 广播更新结果状态
     */
    private void broadcastCommitResult(BookList bookList, int retCode, String retMsg, boolean isEdit) {
        Intent intent = new Intent();
        intent.putExtra("bookList", bookList);
        intent.putExtra("bookListCommitResult", retCode);
        intent.putExtra("bookListCommitResultMsg", retMsg);
        intent.putExtra("isEditBookListCommitResultMsg", isEdit);
        intent.setAction("bookListCommitResult");
        // LocalBroadcastManager delivers only to receivers in this process registered for the
        // action. retCode is 0 on success and -1 for network errors.
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }

    /**
     * onCommitResult receives every server reply, with 0 meaning success. onCommitError receives
     * connection failures.
     */
    public interface CommitCallback {
        void onCommitResult(int retCode, String retMsg);

        void onCommitError();
    }
}
