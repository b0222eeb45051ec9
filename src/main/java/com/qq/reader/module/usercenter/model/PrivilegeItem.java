/*
 * Holds one privilege's display texts, which parse fills from a JSON object.
 */
package com.qq.reader.module.usercenter.model;

import org.json.JSONObject;

/** One privilege of a level: its name, icon and what it gives. */
public class PrivilegeItem {
    public String name = "";
    public String iconUrl = "";
    public String intro = "";

    public void parse(JSONObject json) {
        // json must be non-null because it is read without a check; a missing key gives an empty
        // string.
        name = json.optString("name");
        iconUrl = json.optString("icon");
        intro = json.optString("intro");
    }
}
