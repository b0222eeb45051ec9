/*
 * A pull-up list footer that can show a full empty-page view in place of its usual loading and
 * hint row. initView inflates a custom layout, keeps its content row, spinner, hint text and empty
 * view, and adds the layout to the footer. setState then switches visibility and text for each
 * state code and records the code. setState uses the empty view, so initView must have run before
 * it.
 */
package com.qq.reader.module.sns.question.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

public class FamousAuthorSayXListFooter extends XListViewFooter {
    private EmptyView emptyView;

    public FamousAuthorSayXListFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int i) {
        // The hint colour is reset on every call, so the failure colour set for state 4 does not
        // carry over to later states.
        this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // State 5 hides the footer row and shows the empty view with its title instead.
        if (i == 5) {
            this.contentView.setVisibility(View.GONE);
            this.emptyView.setTitle(this.context.getString(R.string.empty_page_title_content_title));
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            if (i == 3) {
                this.contentView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setText(R.string.xlistview_footer_hint_nonedata);
                this.hintView.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                this.contentView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                this.hintView.setText(R.string.xlistview_footer_hint_errordata);
                this.hintView.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                // State 1 hides the whole footer row and shows no hint or spinner.
                this.contentView.setVisibility(View.GONE);
            } else {
                // Any other state code, including 0 and 2, shows the loading hint together with
                // the spinner.
                this.contentView.setVisibility(View.VISIBLE);
                this.hintView.setVisibility(View.VISIBLE);
                this.hintView.setText(R.string.xlistview_header_hint_loading);
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = i;
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // The layout is inflated with no parent and then attached by addView.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.famousauthorsayxlistview_footer, null);
        this.contentView = inflate.findViewById(R.id.xlistview_footer_content);
        this.progressBar = inflate.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = (TextView) inflate.findViewById(R.id.xlistview_footer_hint_textview);
        this.emptyView = (EmptyView) inflate.findViewById(R.id.xlistview_emptyview);
        addView(inflate);
    }
}
