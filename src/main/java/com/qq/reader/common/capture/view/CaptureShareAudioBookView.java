/*
 * The audio book share card draws exactly like the book card. Its ShareInfo adds nothing, so
 * leaving scoreText unset keeps the score line out.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;

/**
 * The long audio book share image: the book share image (cover, title, author, intro, the detail
 * link and the sharer's avatar) without a score.
 */
public class CaptureShareAudioBookView extends CaptureShareBookView {

    public CaptureShareAudioBookView(Context context) {
        super(context);
    }

    /** An audio book's share data: a book's, with no score set. */
    public static class ShareInfo extends CaptureShareBookView.ShareInfo {
    }
}
