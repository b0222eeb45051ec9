/*
 * Holds one decoration as parseData reads it from a JSON object. The fields are public, and
 * parseData is the only code here that fills them from the server's keys.
 */
package com.qq.reader.plugin.deco;

import org.json.JSONObject;

/**
 * A decoration of the user's (avatar pendant, reading background, user-centre background) as the
 * server lists it (dressList): its id and kind (dressType), name, pictures, where it came from and
 * whether it is in use.
 */
public class BaseDecoItem {
    public int id;
    /** The kind of decoration (the dressType it was listed under). */
    public int type;
    public int decoType;
    public String name;
    /** The preview picture. */
    public String imageUrl;
    /** The decoration's own file. */
    public String decoUrl;
    /** 1: in use. */
    public int status;
    public int usingState;
    /** Where it came from (a gift, an event ...), and the kind of that source (1, 2). */
    public String source;
    public String sourceText;
    public int sourceType;
    /** 1: for male readers. */
    public int gender;
    /** 1: the user owns it. */
    public int owned;

    public void parseData(JSONObject obj) {
        // A null object leaves every field as it was.
        if (obj == null) {
            return;
        }
        id = obj.optInt("id");
        type = obj.optInt("dressType");
        // decoType, usingState and sourceText are filled as copies of type, status and source, so
        // each pair starts equal but can later be changed separately.
        decoType = type;
        name = obj.optString("name");
        imageUrl = obj.optString("imageUrl");
        decoUrl = obj.optString("decoUrl");
        status = obj.optInt("isUsing");
        usingState = status;
        source = obj.optString("source");
        sourceText = source;
        sourceType = obj.optInt("sourceType");
        gender = obj.optInt("gender");
        // Unlike the other numbers, a missing owned key defaults to 1 rather than 0.
        owned = obj.optInt("owned", 1);
    }
}
