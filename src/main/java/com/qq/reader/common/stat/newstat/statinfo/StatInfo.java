/*
 * Each node writes its own values into the one StatParams passed to applyTo.
 */
package com.qq.reader.common.stat.newstat.statinfo;

import com.qq.reader.common.stat.newstat.StatParams;

/**
 * What one node of the page structure adds to an exposure or click report.
 */
public interface StatInfo {
    void applyTo(StatParams params);
}
