/*
 * Lays out the book share card as one vertical column: first a head with the cover, title, author
 * and an optional score, then the foot. bind rebuilds everything from the ShareInfo each time.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * The long book share image: cover, title, author, score, intro, the detail link and the
 * sharer's avatar.
 */
public class CaptureShareBookView extends CaptureBaseView<CaptureShareBookView.ShareInfo> {

    public CaptureShareBookView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 24 dp of padding on every side frames the card.
        setPadding(dp(24), dp(24), dp(24), dp(24));
    }

    @Override
    public void bind(ShareInfo info) {
        // Clears earlier children so that a second bind does not stack a new card below the old
        // one.
        removeAllViews();
        LinearLayout column = addBookHead(info.coverUrl, info.title, info.author);
        // The score line appears only when scoreText is non-empty; the number is never shown
        // alone. Score 8 with scoreText "points" reads "8 points" in orange under the author.
        if (info.scoreText != null && info.scoreText.length() > 0) {
            addText(column, info.score + " " + info.scoreText, 14, Color.rgb(0xF5, 0x7C, 0x00));
        }
        addBookFoot(info.intro, info.detailUrl, info.userAvatar);
    }

    /**
     * Filled through setters, while bind reads the fields directly. bookId is carried but not
     * drawn, and score defaults to 0.
     */
    public static class ShareInfo {
        private String bookId;
        private String coverUrl;
        private String detailUrl;
        private String author;
        private String intro;
        private String title;
        private String userAvatar;
        private int score;
        private String scoreText;

        public void setScore(int score) {
            this.score = score;
        }

        public void setScoreText(String scoreText) {
            this.scoreText = scoreText;
        }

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
