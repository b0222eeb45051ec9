/*
 * Fades an image view to 30% alpha while a list scrolls and back to full when it settles, once the
 * list's scroll listener forwards its state changes here.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * A floating button over a list that fades while the list scrolls and comes back when it stops,
 * so it does not hide what scrolls under it.
 */
public class AlphaAnimView extends ImageView {
    private static final float SCROLL_ALPHA = 0.3f;
    private static final long DURATION = 200;

    public AlphaAnimView(Context context) {
        super(context);
    }

    public AlphaAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Pass the list's scroll state changes on. */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        float target = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? 1f : SCROLL_ALPHA;
        // Skips when already at the target; otherwise the running fade is cancelled first so two
        // animations never pull alpha different ways, and the new fade starts from the current
        // alpha.
        if (getAlpha() != target) {
            animate().cancel();
            animate().alpha(target).setDuration(DURATION).start();
        }
    }
}
