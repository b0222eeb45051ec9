/*
 * String helpers for statistics: a simple Map-to-JSON writer used by StatParams, and a finder for
 * the nth occurrence of a character, used to cut page paths. URL helpers add or replace the
 * KEY_JUMP_PAGEPATH query parameter and decode URLs.
 */
package com.qq.reader.common.stat.newstat;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatUtil {

    /**
     * 将Map转为String
     */
    public static String toJson(Map<String, String> map) {
        // An empty map gives "{}". Otherwise each entry becomes a quoted pair and entries are
        // joined by commas, e.g. a single entry a=1 becomes {"a":"1"}.
        if (map.isEmpty()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder(map.size() * 28);
        sb.append('{');
        // Iterating a synchronized map requires holding its lock.
        synchronized (map) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            Object key = null;
            Object value = null;
            while (it.hasNext()) {
                entry = it.next();
                key = entry.getKey();
                sb.append("\"").append(key).append("\"").append(':');
                value = entry.getValue();
                sb.append("\"").append(value).append("\"");
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
        }
        sb.append('}');

        return sb.toString();
    }

    /**
     * 统计某字符在字符串中的位置
     *
     * @param str  字符串
     * @param c    统计字符
     * @param n    统计第几个
     * @return 位置，找不到时为-1
     */
    public static int indexOfNth(String str, char c, int n) {
        // An n of zero or less gives -1; otherwise e.g. indexOfNth("a%b%c", '%', 2) returns 3, the
        // index of the second '%'.
        if (n <= 0)
            return -1;
        int len = str.length();
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (str.charAt(i) == c) {
                count++;
                if (count == n) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 在H5链接后添加页面结构串参数
     * @param url 链接
     * @param path 页面结构串
     * @return url
     */
    public static String withJumpPagePath(String url, String path) {
        // An empty url or path returns the url unchanged; otherwise an existing KEY_JUMP_PAGEPATH
        // value is replaced or a new one is appended.
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            String existKey = extractJumpPagePath(url);
            return setJumpPagePath(url, existKey, path);
        }
        return url;
    }

    private static String extractJumpPagePath(String url) {
        // 查找KEY_JUMP_PAGEPATH
        Pattern pattern = Pattern.compile("[^\\?&]?KEY_JUMP_PAGEPATH=[^&]+");
        Matcher m = pattern.matcher(url);
        if (m.find()) {
            String tmp = m.group();
            String value = tmp.substring("KEY_JUMP_PAGEPATH=".length());
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String setJumpPagePath(String url, String value, String path) {
        if(path != null) {
            try {
                String proName = "KEY_JUMP_PAGEPATH";
                // Example: url "page?id=1" with path "a%b" becomes
                // "page?id=1&KEY_JUMP_PAGEPATH=a%25b", since URLEncoder turns '%' into %25.
                String proValue = URLEncoder.encode(path, "utf-8");
                String proKey = proName + "=" + proValue;
                if (!TextUtils.isEmpty(value)) {
                    // Replaces every occurrence of the old key=value text with the new pair.
                    url = url.replace(proName + "=" + value, proKey);
                } else {
                    if (url.contains("?")) {
                        url = url + "&" + proKey;
                    } else {
                        url = url + "?" + proKey;
                    }
                }
            } catch (Exception e ) {
                Logger.e("StatUtil", e.getMessage());
            }
        }
        return url;
    }

    /**
     * 对URL的中文，字母等进行URL解码
     */
    public static String urlDecode(String url) {
        if(!TextUtils.isEmpty(url)) {
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
                Logger.e("StatUtil", ignore.getMessage());
            }
        }
        return url;
    }
}
