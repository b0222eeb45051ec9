package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixlefen.fangtang.R;

/**
 * "Ask for a book": the name of a book the store lacks (filled in with the searched word) and its
 * author, with confirm and cancel buttons that the caller handles.
 */
public class BookReleaseInputDialog extends BaseDialog {
    private final EditText mBookName;
    private final EditText mAuthorName;

    public BookReleaseInputDialog(Activity activity, String bookName) {
        initDialog(activity, null, R.layout.book_release_input_dialog, STYLE_CENTER, true);
        mBookName = (EditText) findViewById(R.id.book_release_book_name);
        mAuthorName = (EditText) findViewById(R.id.book_release_author_name);
        if (bookName != null) {
            mBookName.setText(bookName);
        }
    }

    public String getBookName() {
        return mBookName.getText().toString().trim();
    }

    public String getAuthorName() {
        return mAuthorName.getText().toString().trim();
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        findViewById(R.id.book_release_confirm).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.book_release_cancel).setOnClickListener(listener);
    }
}
