package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Color;

/**
 * The WeChat mini-program card of a book: its cover on the left half of a white card.
 */
public class CaptureWXAppShareView extends CaptureBaseView<CaptureWXAppShareView.ShareInfo> {

    public CaptureWXAppShareView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void bind(ShareInfo info) {
        removeAllViews();
        addPicture(this, loadPicture(info.coverUrl), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(new android.view.View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public static class ShareInfo {
        private String bookId;
        private String coverUrl;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }
}
