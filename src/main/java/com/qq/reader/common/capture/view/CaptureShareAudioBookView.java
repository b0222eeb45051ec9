package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The long audio book share image: cover, title, author, intro, the detail link and the
 * sharer's avatar.
 */
public class CaptureShareAudioBookView extends CaptureBaseView<CaptureShareAudioBookView.ShareInfo> {

    public CaptureShareAudioBookView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(24), dp(24), dp(24), dp(24));
    }

    @Override
    public void bind(ShareInfo info) {
        removeAllViews();
        LinearLayout head = new LinearLayout(getContext());
        head.setOrientation(HORIZONTAL);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addPicture(head, loadPicture(info.coverUrl), new LayoutParams(dp(100), dp(140)));
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setPadding(dp(16), 0, 0, 0);
        head.addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addText(column, info.title, 20, Color.BLACK);
        addText(column, info.author, 14, Color.DKGRAY);
        addText(this, info.intro, 15, Color.DKGRAY).setPadding(0, dp(20), 0, dp(20));
        addText(this, info.detailUrl, 12, Color.GRAY);
        if (info.userAvatar != null && info.userAvatar.length() > 0) {
            LayoutParams lp = new LayoutParams(dp(40), dp(40));
            lp.gravity = Gravity.END;
            addPicture(this, loadPicture(info.userAvatar), lp);
        }
    }

    public static class ShareInfo {
        private String bookId;
        private String coverUrl;
        private String detailUrl;
        private String author;
        private String intro;
        private String title;
        private String userAvatar;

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

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }
    }
}
