package com.qq.reader.module.sns.reply.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

/**
 * List footer for replies that adds an empty view next to the usual footer content.
 */
public class ReplyXListFooter extends XListViewFooter {

	public ReplyXListFooter(Context context) {
		super(context);
	}

	@Override
	public void setState(int state) {

		mHintView
				.setTextColor(getResources().getColor(
						R.color.listview_footer_normal_color));
		// State 5 shows the empty view in place of the footer content, and every other state hides
		// it.
		if (state == 5) { // 用于显示EmptyView的时候不显示下拉控件
			mContentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			// State 3 shows the no-more-data hint without a spinner, 6 hides the content, and 4
			// shows the error hint in the fail colour. Any other state shows the loading hint and
			// spinner.
			if (state == 3) {
				mContentView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintView
						.setTextColor(getResources().getColor(
								R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_footer_hint_nonedata);
				mHintView.setVisibility(View.VISIBLE);
			} else if (state == 6) {
				mContentView.setVisibility(View.GONE);
			} else if (state == 4) {
				mContentView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintView.setTextColor(getResources().getColor(
						R.color.listview_footer_fail_color));
				mHintView.setText(R.string.xlistview_footer_hint_errordata);
				mHintView.setVisibility(View.VISIBLE);
			} else {
				mContentView.setVisibility(View.VISIBLE);
				mHintView.setVisibility(View.VISIBLE);
				mHintView
						.setTextColor(getResources().getColor(
								R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_header_hint_loading);
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		// Stored last, so mState holds the state that was just drawn.
		mState = state;
	}

	@Override
	protected void initView(Context context) {
		mContext = context;
		View moreView = LayoutInflater.from(mContext).inflate(
				R.layout.reply_xlistview_footer,null);
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		emptyView = moreView.findViewById(R.id.xlistview_emptyview);
		addView(moreView);
	}

	private View emptyView;

}
