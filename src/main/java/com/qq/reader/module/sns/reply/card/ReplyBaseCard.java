/*
 * Shared base for reply cards: it holds the parsed CommentItem, the comment owner's uid in
 * mCommentUid, and a touch listener that lets link spans take taps. The default parseData builds a
 * CommentItem and its kols, and subclasses must supply customUserMedal. getReplyStatus compares
 * the logged-in uid with the comment owner and the reply author, and getSignal and getFloorIndex
 * expose the item's identity.
 */
package com.qq.reader.module.sns.reply.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;

import org.json.JSONObject;

public abstract class ReplyBaseCard extends BaseCommentCard {
	protected CommentItem mItem;
	public String mCommentUid;
	protected View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextHelper.getFixClickSpanTouchListener();
	public ReplyBaseCard(NativePage bindPage, String cardRootName, int dimension) {
		super(bindPage, cardRootName, dimension);
	}

	@Override
	protected boolean parseData(JSONObject jsonData) {
		boolean ret = false;
		try {
			mItem = new CommentItem();
			mItem.parseData(jsonData);
			parseKols(jsonData);
			ret = true;
		} catch (Exception e) {
		Logger.w(TAG, e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	protected abstract void customUserMedal(LinearLayout usermedal_container);
	
	/**
	 * Comparisons ignore case. Logged-in user who wrote both comment and reply gives 3, the
	 * comment only 7, the reply only 2, neither 1.
	 */
	protected int getReplyStatus() {
		int paraType = 0;
		String loginInUid = getLoginUser().getUserId();
		if (loginInUid.equalsIgnoreCase(mCommentUid)) {
			if (loginInUid.equalsIgnoreCase(mItem.user.uid)) {
				paraType = 3;
			} else {
				paraType = 7;
			}
		} else if (loginInUid.equalsIgnoreCase(mItem.user.uid)) {
			paraType = 2;
		} else {
			paraType = 1;
		}
		return paraType;
	}
	
	/**
	 * True only when the reply id is non-empty and contains "client_fake".
	 */
	public boolean isFakeCard(){
		if(!TextUtils.isEmpty(mItem.replyId)){
			return mItem.replyId.contains("client_fake");
		}
		return false;
	}
	
	public String getReplyid(){
		if (mItem == null) {
			return null;
		}
		return mItem.replyId;
	}
	
    @Override
    public String getSignal(){
        return getReplyid();
    }

	@Override
	public int getFloorIndex() {
		return mItem.getFloorIndex();
	}
}
