/*
 * Holds one vote option for the vote dialogs. parseFromJson copies display fields from a JSON
 * object by fixed keys; optString and optInt give "" and 0 when a key is missing. count, selected
 * and extraCount are never parsed and are set by callers, such as the recommend grid setting
 * selected and money.
 */
package com.qq.reader.view.votedialogfragment;

import com.qq.reader.common.monitor.debug.Logger;

import org.json.JSONObject;

public class VoteItemBean {
    public String imageUrl;
    public String content;
    public String name;
    public String money;
    public String ticket;
    public int count;
    public boolean selected;
    public int extraCount;
    int activityId;
    public int applyType;
    public String comment;
    private String moneyKey = "money";
    private String ticketKey = "mticket";
    private String nameKey = "name";
    private String imageUrlKey = "imgurl";
    private String applyTypeKey = "applyType";
    private String commentKey = "comment";
    private String activityContentKey = "activityContent";
    private String activityIdKey = "activityId";

    public void parseFromJson(JSONObject jsonObject) {
        try {
            imageUrl = jsonObject.optString(imageUrlKey);
            // content is read from the "activityContent" key, not from a "content" key.
            content = jsonObject.optString(activityContentKey);
            name = jsonObject.optString(nameKey);
            money = jsonObject.optString(moneyKey);
            ticket = jsonObject.optString(ticketKey);
            activityId = jsonObject.optInt(activityIdKey);
            applyType = jsonObject.optInt(applyTypeKey);
            comment = jsonObject.optString(commentKey);
        } catch (Exception e) {
            Logger.e("VoteRewardDialog", e.getMessage());
        }
    }
}
