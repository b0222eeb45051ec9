/*
 * Footer for the search result list that keeps the parent footer's state handling but uses its own
 * layout. It adds an empty-result view and resets the hint colour on each state change, using the
 * failure colour only for the error state.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

/**
 * 逻辑和XListViewFooter一致，改了搜索过程中keyword和网络异常文字的颜色。
 */
public class SearchXListFooter extends XListViewFooter
{
    /**
     * Shown only in state 5, where it replaces the whole footer content.
     */
    private View emptyView;

    public SearchXListFooter(Context context)
    {
        super(context);
    }

    @Override
    public void setState(int state)
    {

        // Reset first so the failure colour from state 4 does not remain after a later state.
        hintView.setTextColor(getResources().getColor(
                R.color.listview_footer_normal_color));
        // State 5 shows only the empty view, 3 hides the footer content, 4 shows the failure hint
        // without progress, and any other state shows the loading hint with a spinner.
        if (state == 5)
        {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            if (state == 3)
            {
                contentView.setVisibility(View.GONE);
            }
            else if (state == 4)
            {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setTextColor(getResources().getColor(
                        R.color.listview_footer_fail_color));
                hintView.setText(R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            }
            else
            {
                contentView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                // 显示进度
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Recorded after the views are updated so the inherited state field matches what is shown.
        this.state = state;
    }

    @Override
    protected void initView(Context context)
    {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View footer = layoutInflater.inflate(R.layout.searchxlistview_footer,
                null);

        // These inherited fields are pointed at views in the search footer layout so the parent's
        // logic works on them.
        contentView = footer.findViewById(R.id.xlistview_footer_content);// 底部下垂项
        progressBar = footer.findViewById(R.id.xlistview_footer_progressbar);// 旋转进度
        hintView = (TextView) footer
                .findViewById(R.id.xlistview_footer_hint_textview);// 显示文字

        emptyView = footer.findViewById(R.id.xlistview_emptyview);

        // The footer is inflated without a parent and added to this view afterwards.
        addView(footer);
    }
}
