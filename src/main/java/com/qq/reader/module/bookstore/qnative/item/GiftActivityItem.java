/*
 * Holds one gift-exchange activity entry, which parseData reads from a JSON object into public
 * fields that callers read directly; a null object leaves every field unchanged.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

public class GiftActivityItem extends BaseItem {
	// 礼物id
	public int giftId;
	// 礼物名称
	public String giftName;
	// 礼物描述
	public String desc;
	// 礼物张数
	public int type;
	// 开始时间
	public long startTime;
	// 结束时间
	public long endTime;
	// 折算后粉丝值
	public long fansValue;
	// 礼物列表页图片url
	public String outPicUrl;
	// 当前用户已经兑换当前礼物张数
	public int exchangeNum;
	// 是否在活动时间之内
	public int status;
	// 是否是专属礼物
	public boolean exclusive = false;
	// 礼物详情图片的url
	public String detailPicUrl;
	// 活动对应的bid
	public int bookId;

	@Override
	public void parseData(JSONObject obj) {
		if (null != obj) {
			// A missing giftId gives -1, while the other missing numeric keys give 0.
			giftId = obj.optInt("giftId", -1);
			giftName = obj.optString("name");
			desc = obj.optString("desc");
			type = obj.optInt("type");
			startTime = obj.optLong("startTime");
			endTime = obj.optLong("endTime");
			fansValue = obj.optLong("fansValue", 0);
			outPicUrl = obj.optString("outPicUrl");
			exchangeNum = obj.optInt("exchangeNum", 0);
			status = obj.optInt("status");
			// Any isExclusive value above 0 counts as exclusive; for example, 2 gives true, and 0,
			// a negative value or a missing key gives false.
			exclusive = (obj.optInt("isExclusive") > 0) ? true : false;
			detailPicUrl = obj.optString("detailPicUrl");
			bookId = obj.optInt("bid");
		}
	}
}
