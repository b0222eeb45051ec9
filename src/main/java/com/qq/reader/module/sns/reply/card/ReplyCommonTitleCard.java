/*
 * Shows a section title and, when the bound page is a ReplyCommentPage with a positive replyCount,
 * appends that count in parentheses. The count is read again on every attachView, so refresh shows
 * the page's current value.
 */
package com.qq.reader.module.sns.reply.card;

import android.widget.TextView;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.reply.comment.ReplyCommentPage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ReplyCommonTitleCard extends BaseCommentCard {
	private String mTitle = null;

	public ReplyCommonTitleCard(NativePage bindPage, String cardRootName,
			int dimension) {
		super(bindPage, cardRootName, dimension);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.reply_common_card_title;
	}

	@Override
	protected boolean parseData(JSONObject jsonData) throws Exception {
		// optString yields an empty title when the key is missing.
		mTitle = jsonData.optString("title");
		return true;
	}

	@Override
	public void attachView() {
		TextView titleview = (TextView) ViewUtils.findView(getRootView(),
				R.id.card_title_text);
		if (titleview != null) {
			int replyCount = queryReplyCount();
			// With title "Replies" and a count of 12 this shows "Replies(12)"; a count of 0 shows
			// "Replies".
			if (replyCount > 0) {
				titleview.setText(mTitle + "(" + replyCount + ")");
			} else {
				titleview.setText(mTitle);
			}
		}
	}

	/**
	 * If the bound page is not a ReplyCommentPage the cast throws; the exception is logged and the
	 * count stays 0, so only the title shows.
	 */
	private int queryReplyCount() {
		int replyCount = 0;
		try {
			replyCount = ((ReplyCommentPage) getBindPage()).replyCount;
		} catch (Exception e) {
		Logger.w(TAG, e.getMessage());
		}
		return replyCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		attachView();
	}

}
