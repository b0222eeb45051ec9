/*
 * Draws a book's cover across the left half of a horizontal white card and leaves the right half
 * blank.
 */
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
        // Two children with width 0 and weight 1 split the width evenly. The empty View holds the
        // right half so the cover cannot stretch over it.
        addPicture(this, loadPicture(info.getCoverUrl()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(new android.view.View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** The card's share data: a book's (its cover is what the card shows). */
    public static class ShareInfo extends CaptureShareBookView.ShareInfo {
    }
}
