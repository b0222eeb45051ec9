/*
 * Adds a click value under key "cl" to StatParams, skipping null params and null or empty values.
 */
package com.qq.reader.common.stat.newstat.statinfo;

import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.StatParams;

public class ClickStatInfo implements StatInfo {

    private String value;

    public ClickStatInfo(String value) {
        this.value = value;
    }

    @Override
    public void applyTo(StatParams params) {
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            params.addParam("cl", value);
        }
    }
}
