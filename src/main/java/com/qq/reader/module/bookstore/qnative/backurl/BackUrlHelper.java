/*
 * Reads the stat_source parameter of an incoming URI and, for the feed_vivo source, takes
 * everything after its backurl key as the URL to return to. The BackUrlInfo constructor fills its
 * own fields through parseBackUrl, which also sets brandMatched when the device brand equals the
 * brand mapped to that source. launchBackUrl then reads those fields to open the back URL as a
 * browsable intent.
 */
package com.qq.reader.module.bookstore.qnative.backurl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

public class BackUrlHelper {

    private static String feedVivoSource = "feed_vivo";

    /**
     * Maps a source to the brand that Build.BRAND must equal, ignoring case, for brandMatched to
     * stay true; only feed_vivo is registered.
     */
    private static Map<String, String> brandBySource = new HashMap<>();

    static {
        brandBySource.put(feedVivoSource, "vivo");
    }

    //不同推荐来源返回书城的参数不同
    private static String statSourceParam = "&stat_source";

    public static class BackUrlInfo {
        public String source;
        public String backUrl;
        public int iconResId;
        public boolean brandMatched;

        /**
         * Fields the parse does not reach keep their defaults: null strings, icon 0 and
         * brandMatched false.
         */
        public BackUrlInfo(String oldUri) {
            parseBackUrl(oldUri, this);
        }
    }

    /**
     * Returns true only when the source is feed_vivo, backUrl is non-empty and
     * startActivityIfNeeded is reached without an exception; brandMatched is not checked here, and
     * a URI that fails to parse is caught and gives false.
     */
    public static boolean launchBackUrl(BackUrlInfo backUrlInfo, Activity activity) {
        boolean res = false;
        try {
            if (!TextUtils.isEmpty(backUrlInfo.backUrl)
                    && feedVivoSource.equals(backUrlInfo.source)) {
                Intent intent = Intent.parseUri(backUrlInfo.backUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector leaves the intent to be resolved by its action,
                // data and categories, not by any explicit target encoded in the URI.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivityIfNeeded(intent, -1);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private static void parseBackUrl(String oldUri, BackUrlInfo backUrlInfo) {
        try {
            String paramsStr = "";
            if (!TextUtils.isEmpty(oldUri)) {
                String key = statSourceParam + "=";
                int firstPos = oldUri.indexOf(key);
                if (firstPos != -1) {
                    paramsStr = oldUri.substring(firstPos + key.length());
                }
            }
            if (paramsStr.startsWith(feedVivoSource)) {
                backUrlInfo.source = feedVivoSource;
                String key = feedVivoSource + "&backurl=";
                if (paramsStr.contains(key)) {
                    backUrlInfo.backUrl = paramsStr.substring(key.length());
                    backUrlInfo.iconResId = R.drawable.back_to_vivo;
                    backUrlInfo.brandMatched = true;
                }
            }

            // An unset source gives a null brand, so brandMatched is forced to false unless the
            // mapped brand matches the device.
            String brand = brandBySource.get(backUrlInfo.source);
            if (brand == null || !brand.toLowerCase().equals(Build.BRAND.toLowerCase())) {
                backUrlInfo.brandMatched = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            backUrlInfo.brandMatched = false;
        }
    }

}
