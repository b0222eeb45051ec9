/*
 * List footer for reply lists that inflates its own layout, which adds an empty view, and maps
 * each footer state to what is visible. State 5 shows only the empty view, 3 the no-more-data
 * hint, 4 the error hint in the fail color, and 6 hides the content; any other state shows the
 * loading hint with the progress bar.
 */
package com.qq.reader.module.sns.reply.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

public class ReplyXListFooter extends XListViewFooter {

	public ReplyXListFooter(Context context) {
		super(context);
	}

	@Override
	public void setState(int state) {

		// The hint color is reset first so a failure color from state 4 does not carry into later
		// states.
		hintView
				.setTextColor(getResources().getColor(
						R.color.listview_footer_normal_color));
		if (state == 5) { // 用于显示EmptyView的时候不显示下拉控件
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			if (state == 3) {
				contentView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				hintView
						.setTextColor(getResources().getColor(
								R.color.listview_footer_normal_color));
				hintView.setText(R.string.xlistview_footer_hint_nonedata);
				hintView.setVisibility(View.VISIBLE);
			} else if (state == 6) {
				contentView.setVisibility(View.GONE);
			} else if (state == 4) {
				contentView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				hintView.setTextColor(getResources().getColor(
						R.color.listview_footer_fail_color));
				hintView.setText(R.string.xlistview_footer_hint_errordata);
				hintView.setVisibility(View.VISIBLE);
			} else {
				contentView.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.VISIBLE);
				hintView
						.setTextColor(getResources().getColor(
								R.color.listview_footer_normal_color));
				hintView.setText(R.string.xlistview_header_hint_loading);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		// Stored last, so state holds the state that was just drawn.
		this.state = state;
	}

	@Override
	protected void initView(Context context) {
		this.context = context;
		View moreView = LayoutInflater.from(context).inflate(
				R.layout.reply_xlistview_footer,null);
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		emptyView = moreView.findViewById(R.id.xlistview_emptyview);
		addView(moreView);
	}

	/**
	 * Only shown in state 5; every other state hides it.
	 */
	private View emptyView;

}
