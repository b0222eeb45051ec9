/*
 * Lets a report walk from a node up through getParentStat until it reaches null, collecting each
 * node's StatInfo on the way.
 */
package com.qq.reader.common.stat.newstat;

import com.qq.reader.common.stat.newstat.statinfo.StatInfo;

/**
 * A node of the page structure (page, card, item) that reports carry: its own info and the node
 * it sits in, or null at the top.
 */
public interface StatNode {
    StatInfo getStatInfo();

    StatNode getParentStat();
}
