/*
 * Collects statistic key/value pairs plus a page path made of '%'-separated segments, and turns
 * them into either a JSON string or a map for reporting. getParamsWithPath puts the path into the
 * shared map as "path", and encodeToDepth takes it out again before serializing.
 */
package com.qq.reader.common.stat.newstat;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计对象
 */
public class StatParams {

    private final char separator = '%';

    private final int maxDepth = 3;

    /**
     * Synchronized so that StatUtil.toJson and StatReporter.upload can lock it while iterating.
     */
    private Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

    private String pagePath;

    /**
     * Set when getParamsWithPath has inserted "path", so encodeToDepth knows to remove it first.
     */
    private boolean pathAdded;

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String encode() {
        return encodeToDepth(maxDepth);
    }

    public String encodeToDepth(int depth) {
        if (pathAdded) {
            params.remove("path");
            pathAdded = false;
        }
        String result;
        if (depth > 1 && !TextUtils.isEmpty(pagePath)) {
            // With pagePath "a%b%c" and depth 2, limitDepth is 1, end is 1 and the stored path
            // becomes "a", giving json + "%a"; depth 3 or more keeps "a%b". The field itself is
            // shortened, so later calls see the cut path.
            int limitDepth = Math.min(depth, maxDepth) - 1;
            int end = StatUtil.indexOfNth(pagePath, separator, limitDepth);
            if (end != -1) {
                pagePath = pagePath.substring(0, end);
            }
            result = StatUtil.toJson(params) + separator + pagePath;
        } else {
            result = StatUtil.toJson(params);
        }
        return result;
    }

    public Map<String, String> getParamsWithPath() {
        if (!TextUtils.isEmpty(pagePath)) {
            params.put("path", pagePath);
            pathAdded = true;
        }
        return params;
    }

    /**
     * 添加参数
     */
    public void addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /**
     * 添加参数
     */
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }
}
