/*
 * Posts a book list as JSON and requires login. The body is built from the BookList when the
 * request is sent, not when the task is made. The edit flag goes as 1 or 0, and the added and
 * removed ids go as arrays.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Commits a book list: posts its id, title, description and books (id, type, recommendation
 * reason). An edit also names the books added and removed since the list was loaded.
 */
public class BookListCommitTask extends ReaderProtocolJSONTask {
    /**
     * Read at send time, so changes made to the list before the task runs are included.
     */
    private final BookList mBookList;
    private final List<Long> mAddBooks;
    private final List<Long> mDeleteBooks;
    private final boolean mIsEdit;

    public BookListCommitTask(BookList bookList, List<Long> addBooks, List<Long> deleteBooks,
                              ProtocolTaskListener listener, boolean isEdit) {
        super(listener);
        mBookList = bookList;
        mAddBooks = addBooks;
        mDeleteBooks = deleteBooks;
        mIsEdit = isEdit;
        mUrl = AppConfig2.BOOK_LIST_COMMIT_URL;
    }

    /**
     * Built anew on every try. If a getter or a put throws, the catch keeps the keys already set,
     * and that partial object is still sent.
     */
    @Override
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mBookList.getId());
            json.put("title", mBookList.getTitle());
            json.put("intro", mBookList.getDescription());
            json.put("isEdit", mIsEdit ? 1 : 0);
            JSONArray books = new JSONArray();
            // Each book becomes an object of bid, bookType and reason, in the list's order.
            for (BookListBook book : mBookList.getBooks()) {
                books.put(new JSONObject().put("bid", book.getBookId()).put("bookType", book.getType())
                        .put("reason", book.getRecommendReason()));
            }
            json.put("books", books);
            // A null id list becomes an empty array; for example, a new list with no deletions
            // sends "delete":[].
            json.put("add", toArray(mAddBooks));
            json.put("delete", toArray(mDeleteBooks));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONArray toArray(List<Long> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (Long id : ids) {
                array.put(id);
            }
        }
        return array;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
