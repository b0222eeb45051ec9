/*
 * Holds the footer's views and maps a state number to what they show. setState records the state.
 * Loading shows progress and a loading hint, no-more and failed hide progress and show their own
 * hints, and every other value falls to the normal hint. initView builds the views, and the
 * constructor then makes progressView and progressBar point at the same view.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The footer row of an {@link XListView}: a progress indicator and a hint, in one of the states
 * below. Subclasses give their own layout in {@link #initView(Context)}.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Normal, ready, empty and unavailable all reach the default branch of setState and look the
     * same.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_EMPTY = 5;
    public static final int STATE_UNAVAILABLE = 6;

    protected Context context;
    protected View contentView;
    /** The progress indicator (some subclasses call it progressBar). */
    protected View progressView;
    protected View progressBar;
    protected TextView hintView;
    protected int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Runs before any subclass field initializer, so an override cannot rely on its own
        // initialized fields.
        initView(context);
        // Whichever of the two fields the layout filled, both end up pointing at it. setState uses
        // progressView and hintView, so initView must set hintView and one of the two.
        if (progressBar == null) {
            progressBar = progressView;
        }
        if (progressView == null) {
            progressView = progressBar;
        }
    }

    protected void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the layout root's own layout params are dropped and
        // LinearLayout defaults apply.
        View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        contentView = view.findViewById(R.id.xlistview_footer_content);
        progressView = view.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
        addView(view);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            case STATE_NO_MORE:
                setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                hintView.setText(R.string.xlistview_footer_hint_nonedata);
                break;
            case STATE_FAILED:
                setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                hintView.setText(R.string.xlistview_footer_hint_errordata);
                break;
            // Leaves the footer's own visibility alone, so a hidden footer stays hidden until
            // loading, no-more or failed.
            default:
                progressView.setVisibility(GONE);
                hintView.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    public int getState() {
        return state;
    }
}
