/*
 * Footer for a pull-up list that switches between a loading indicator, a no-more-data hint, an
 * error hint and a full empty view, based on the state number passed to setState. initView
 * inflates audio_quiz_xlistview_footer, keeps references to its content, progress bar, hint,
 * divider and empty view, and adds the result to this footer. setState only toggles those cached
 * views, so initView must have run before any setState call. setEmptyTitle and setEmptyIcon
 * configure the empty view that state 5 reveals.
 */
package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

public class AudioQuizXlistFooter extends XListViewFooter {
    /**
     * Visible only in state 5; the view with id xlistview_emptyview must be an EmptyView, since
     * both setters cast it.
     */
    private View emptyView;
    private View mDivider;

    public AudioQuizXlistFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // Reset the divider and the normal hint colour on every call, so an earlier state 3 or 4
        // cannot leave the divider or failure colour behind.
        this.mDivider.setVisibility(View.GONE);
        this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // State 5 replaces the footer content with the empty view
        if (state == 5) {
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
            // State 3 shows the divider and the xlistview_footer_hint_nonedata text with the
            // progress bar hidden.
            if (state == 3) {
                this.mDivider.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setVisibility(View.VISIBLE);
                this.hintView.setText(R.string.xlistview_footer_hint_nonedata);
            } else if (state == 4) {
                this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setText(R.string.xlistview_footer_hint_errordata);
                this.hintView.setVisibility(View.VISIBLE);
            } else {
                // Any other value, such as 0 or 1, falls back to the loading text with the
                // progress bar showing.
                this.hintView.setVisibility(View.VISIBLE);
                this.hintView.setText(R.string.xlistview_header_hint_loading);
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Stored only after the views have been updated.
        this.state = state;
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        View localview = LayoutInflater.from(this.context).inflate(R.layout.audio_quiz_xlistview_footer, null);
        this.contentView = localview.findViewById(R.id.xlistview_footer_content);
        this.progressBar = localview.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = (TextView) localview.findViewById(R.id.xlistview_footer_hint_textview);
        this.emptyView = localview.findViewById(R.id.xlistview_emptyview);
        this.mDivider = localview.findViewById(R.id.xlistview_footer_divider);
        addView(localview);
    }

    public void setEmptyTitle(String emptyTitle) {
        ((EmptyView) this.emptyView).setTitle(emptyTitle);
    }

    public void setEmptyIcon(int iconId) {
        ((EmptyView) this.emptyView).setImageResource(iconId);
    }
}
