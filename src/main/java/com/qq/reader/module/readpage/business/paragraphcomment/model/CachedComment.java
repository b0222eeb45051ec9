/*
 * Wraps a ParagraphComment in a JSONObject whose only entry is data_from_cache set to true, so the
 * flag and the comment go together wherever a JSONObject is accepted.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来缓存数据的容器
 */
public class CachedComment extends JSONObject {
    private ParagraphComment comment;

    public CachedComment(ParagraphComment comment) {
        try {
            put("data_from_cache", true);
            this.comment = comment;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ParagraphComment getComment() {
        return comment;
    }
}
