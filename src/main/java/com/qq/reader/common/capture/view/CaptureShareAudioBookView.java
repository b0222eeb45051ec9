package com.qq.reader.common.capture.view;

import android.content.Context;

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
        addBookHead(info.coverUrl, info.title, info.author);
        addBookFoot(info.intro, info.detailUrl, info.userAvatar);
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
