/*
 * One entry of the head grid: parseData copies its id, title, icon, link and red-tip key and icon,
 * which the getters return.
 */
package com.qq.reader.module.findpage.model;

import com.qq.reader.module.bookstore.qnative.item.BaseItem;

import org.json.JSONObject;

/**
 * One entrance of the find page's head grid (an entry of "topList").
 */
public class FindPageEntranceItem extends BaseItem {
    private long advId;
    private String title;
    private String iconUrl;
    private String qurl;
    private String redAdvKey;
    private String redTipIconUrl;

    @Override
    public void parseData(JSONObject obj) {
        // A null object leaves every field as it was.
        if (obj == null) {
            return;
        }
        // Key and field names differ: id goes to advId, icon to iconUrl, redTipKey to redAdvKey
        // and redTipIcon to redTipIconUrl.
        advId = obj.optLong("id");
        title = obj.optString("title");
        iconUrl = obj.optString("icon");
        qurl = obj.optString("qurl");
        redAdvKey = obj.optString("redTipKey");
        redTipIconUrl = obj.optString("redTipIcon");
    }

    public long getAdvId() {
        return advId;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public String getRedAdvKey() {
        return redAdvKey;
    }

    public String getRedTipIconUrl() {
        return redTipIconUrl;
    }
}
