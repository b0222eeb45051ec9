/*
 * Shows a minutes-read line at the foot of the reader and reports the reading time once per
 * end-page opening. The line is a TextView made on the first show and added to the activity's
 * content view. hide only makes it GONE, while release detaches and drops it, so the next show
 * builds a fresh one. report is gated by a flag that only reset clears.
 */
package com.qq.reader.module.readpage;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The reading-time line shown at the foot of a chapter's end page (and of the book's end), and
 * the report of the reading time when the end page opens (once per showing of the end page).
 */
public class ReadTimeReporter {
    private final Activity activity;
    private final PayPageManager.PayPageInfo readInfo;
    /**
     * Null until the first show, and null again after release.
     */
    private TextView panel;
    /**
     * Set by the first report and cleared by reset; it keeps a second stat event from being sent
     * for the same opening.
     */
    private boolean reported;

    public ReadTimeReporter(Activity activity, PayPageManager.PayPageInfo readInfo) {
        this.activity = activity;
        this.readInfo = readInfo;
    }

    /** Shows the reading time so far (readTime in ms) over the page, just above its footer. */
    public void show(long bookId, boolean isEndPage, long readTime, boolean showAd) {
        if (panel == null) {
            panel = new TextView(activity);
            panel.setTextColor(Color.GRAY);
            panel.setGravity(Gravity.CENTER);
            // Gravity.BOTTOM pins the line to the content view's bottom edge, and the margin below
            // lifts it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_30);// above the reader's footer (readerpage.xml), not over its text
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel, lp);
        }
        // Whole minutes, rounded down: 150000 ms shows as 2.
        panel.setText(activity.getString(R.string.read_time_panel, (int) (readTime / 60000L)));
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /** The end page was shown again: its next opening is reported again. */
    public void reset() {
        reported = false;
    }

    /** Reports the reading time when the end page opens, once per showing. */
    public void report(long bookId, boolean autoBuy, long totalReadTime, boolean firstChapter) {
        if (reported) {
            return;
        }
        reported = true;
        Map<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bookId));
        // The chapter id is 0 when no pay-page info was given.
        params.put("cid", String.valueOf(readInfo == null ? 0 : readInfo.getChapterId()));
        params.put("autobuy", autoBuy ? "1" : "0");
        params.put("readtime", String.valueOf(totalReadTime));
        params.put("first_chapter", firstChapter ? "1" : "0");
        RDM.stat("event_endpage_read_time", params, activity);
    }

    /** The reader is left: the line goes. */
    public void release() {
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // Dropping the reference makes the next show create and attach a new view rather than
        // reuse one that is no longer on screen.
        panel = null;
    }
}
