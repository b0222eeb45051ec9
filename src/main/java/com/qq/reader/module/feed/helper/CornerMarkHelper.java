/*
 * Sets a cover's corner mark image from a mark constant and shows or hides the view to match. The
 * style argument is not read.
 */
package com.qq.reader.module.feed.helper;

import android.view.View;
import android.widget.ImageView;

import com.ixlefen.fangtang.R;

/**
 * The corner mark on a book cover (free, VIP, discount ...): mark 0 shows none.
 */
public class CornerMarkHelper {
    public static final int DEFAULT_STYLE = 0;
    public static final int MARK_FREE = 1;
    public static final int MARK_VIP = 2;
    public static final int MARK_DISCOUNT = 3;

    public static void showCornerMark(ImageView view, int mark, int style) {
        // A null view is ignored, so callers may pass a slot that their layout lacks.
        if (view == null) {
            return;
        }
        // Each known mark sets its drawable and then forces the view visible, since an earlier
        // call with mark 0 may have hidden it.
        switch (mark) {
            case MARK_FREE:
                view.setImageResource(R.drawable.corner_mark_free);
                break;
            case MARK_VIP:
                view.setImageResource(R.drawable.corner_mark_vip);
                break;
            case MARK_DISCOUNT:
                view.setImageResource(R.drawable.corner_mark_discount);
                break;
            default:
                // Any other mark, including 0 and unknown values, hides the view and leaves its
                // previous image in place.
                view.setVisibility(View.GONE);
                return;
        }
        view.setVisibility(View.VISIBLE);
    }
}
