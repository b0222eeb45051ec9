/*
 * Footer for a reply list that switches between a loading and hint row and a full EmptyView,
 * depending on the state code. initView inflates its own layout and fills the inherited
 * contentView, progressBar and hintView along with emptyView. setState then toggles those views
 * and records the code. Codes 5 and 6 hide the row and show the empty view, 3 and 4 show a text
 * hint without the spinner, and any other code shows loading.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

/**
 * ListView尾部，加载更多view
 * 
 */
public class PKReplyXListFooter extends XListViewFooter
{
    /**
     * Assigned in initView, and setState dereferences it in every branch.
     */
    private EmptyView emptyView;

    public PKReplyXListFooter(Context context)
    {
        super(context);
    }

    /**
     * 设置当前状态
     */
    @Override
    public void setState(int state)
    {
        // Resetting the color first gives every state the normal color unless a branch changes it,
        // as state 4 does with the fail color.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5) // 显示无数据的空
        {
            // The empty view takes the whole footer with a "no replies" title, and the hint row is
            // hidden.
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setTitle(getResources().getString(R.string.bookclub_none_reply));
        }
        else if (state == 3) // 显示无数据
        {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(R.string.xlistview_footer_hint_nonedata);
            hintView.setVisibility(View.VISIBLE);

        }
        else if (state == 6) // 数据错误
        {
            // A data error shows the empty view with an error title rather than the hint row,
            // unlike the load failure in state 4.
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            emptyView.setTitle(getResources().getString(R.string.pk_footer_hint_errordata));
        }
        else if (state == 4) // 显示加载失败
        {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
            hintView.setText(R.string.xlistview_footer_hint_errordata);
            hintView.setVisibility(View.VISIBLE);

        }
        else
        {
            // Any code not handled above falls here and shows the loading text with a visible
            // spinner.
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(R.string.xlistview_header_hint_loading);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The state is stored only after the views are updated, in the inherited field.
        this.state = state;
    }

    /**
     * 初始化内容
     */
    @Override
    protected void initView(Context context)
    {
        this.context = context;
        // The layout is inflated without a parent and then attached through addView, so this
        // footer is the container for it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.reply_xlistview_footer, null);
        contentView = view.findViewById(R.id.xlistview_footer_content);
        progressBar = view.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = (EmptyView) view.findViewById(R.id.xlistview_emptyview);
        addView(view);
    }
}
