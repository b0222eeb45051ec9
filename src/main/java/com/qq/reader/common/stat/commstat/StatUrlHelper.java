/*
 * Appends a click's stat JSON to a URL as an encoded "statParams" query parameter.
 */
package com.qq.reader.common.stat.commstat;

import android.net.Uri;

import org.json.JSONObject;

/** Carries a click's stat values into the URL that the click opens. */
public class StatUrlHelper {
    /** The URL with the values added as the query parameter "statParams" (a JSON object). */
    public static String appendStatParams(String url, JSONObject stat) {
        if (url == null || stat == null || stat.length() == 0) {
            return url;
        }
        // If the URL already has a "?", the parameter joins with "&", so "a?x=1" becomes
        // "a?x=1&statParams=" followed by the JSON percent-encoded by Uri.encode.
        return url + (url.contains("?") ? "&" : "?") + "statParams=" + Uri.encode(stat.toString());
    }
}
