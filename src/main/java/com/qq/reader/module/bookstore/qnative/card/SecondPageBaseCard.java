/*
 * Base for second-level page cards that show a title bar and an optional "more" entry. parseData
 * stores the title, push name, more type and more link from the card JSON. setTitleView and
 * setMoreView then draw from those fields, so parsing must come first. The more type picks the
 * click action: 1 opens the more link with click stats attached, 2 refreshes the card, and 0 hides
 * the entry.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 二级页卡片基类：标题栏 {@link CardTitle} 与“更多”入口 {@link CardMoreView}
 */
public abstract class SecondPageBaseCard extends BaseCard {

	/**
	 * “标题” 文本
	 */
	protected String mTitle;
	/**
	 * 背后名称
	 */
	protected String mPushName;

	/**
	 * 跳转地址QURL
	 */
	protected String mMoreQUrl;

	/**
	 * 更多功能
	 */
	protected int mMoreType;

	protected long mDis;

	public SecondPageBaseCard(NativePage nativePage, String cardId) {
		super(nativePage,cardId);
		// displayCount runs here, inside a subclass's constructor chain, so an override still sees
		// its own subclass fields at their default values.
		mDispaly = displayCount();
	}

	protected CardTitle getTitleView() {
		return ViewUtils.findView(getRootView(), R.id.card_title);
	}


	/**
	 * Only stores the header fields and always returns false. A missing "more" key reads as 0,
	 * which is MORE_NONE.
	 */
	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		boolean result = false;
		mTitle = jsonObject.optString(JSON_KEY_TITLE);
		mPushName = jsonObject.optString(JSON_KEY_PUSH_NAME);
		mMoreType = jsonObject.optInt(JSON_KEY_MORE_ACTION);
		mMoreQUrl = jsonObject.optString(JSON_KEY_MORE_QURL);
		return result;
	}

	/**
	 * 设置标题view
	 */
	protected void setTitleView() {
		CardTitle cardTitle = getTitleView();
		if (null != cardTitle) {
			cardTitle.setVisibility(View.VISIBLE);
			cardTitle.setCardTitle(0, mTitle,mPushName, null);
		}
	}

	/**
	 * 设置更多view
	 */
	protected void setMoreView() {
		setMoreView(null);
	}


	/**
	 * 设置更多view
	 */
	protected void setMoreView(String text) {
		CardMoreView moreView = getMoreView();
		if (null != moreView) {
			// Any positive type shows the entry. The switch reads mMoreType at click time, so a
			// type above 2 shows a clickable entry that does nothing.
			if (mMoreType > MORE_NONE) {
				moreView.setVisibility(View.VISIBLE);
				moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (mMoreType){
							case MORE_TRUE:
								doMoreClick();
								break;
							case MORE_CHANGE:
								refresh();
								break;
							default:
								break;
						}
					}
				});
				if (!TextUtils.isEmpty(text)) {
					moreView.setText(text);
				} else {
					// Default label: type 1 gets the "查看更多" text, and any other shown type gets
					// the "换一换" text.
					moreView.setText(mMoreType == MORE_TRUE ? "查看更多" : "换一换");
				}
				// Exposure is reported each time the entry is made visible, as "more" for type 1
				// and "exchange" for any other type.
				StatMoreTypeExposure(mMoreType);
			} else {
				moreView.setVisibility(View.GONE);
			}
		}
	}

	public static final int MORE_NONE = 0;
	public static final int MORE_TRUE = 1;
	public static final int MORE_CHANGE = 2;

	protected void doMoreClick() {
		try {
			// Click stats are encoded into the jump URL. Any exception is printed and the jump is
			// dropped.
			StatParams statParams = statItemClick("more", null,-1);
			String url = StatUtil.withJumpPagePath(mMoreQUrl, statParams.encode());
			URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	protected CardMoreView getMoreView() {
		return ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
	}
	@Override
	protected void analysisStatData(JSONObject datasObject) {
		// A null stats object leaves the earlier mCardStatInfo in place.
		if(datasObject != null){
			mCardStatInfo = new ClickStatInfo(datasObject.optString("cid"));
		}
	}

	/**
	 * With the default count of 1, this is true once the list holds any item; an empty or null
	 * list gives false.
	 */
	protected boolean isShowColumn() {
		return getItemListSize() >= displayCount();
	}

	protected int displayCount() {
		return 1;
	}

	protected int getItemListSize() {
		return getItemList() == null ? 0 : getItemList().size();
	}

	protected void StatMoreTypeExposure(int moreType) {
		statItemExposure(moreType == MORE_TRUE ? "more" : "exchange", null,-1);
	}

	protected static final String JSON_KEY_TITLE = "title";
	protected static final String JSON_KEY_LIST = "list";
	protected static final String JSON_KEY_PUSH_NAME = "pushName";
	protected static final String JSON_KEY_MORE_ACTION = "more";
	protected static final String JSON_KEY_MORE_QURL = "qurl";

	public static final String JSON_PAGE_SEX = "page_sex";
}
