/*
 * Consulted by addDanmaku. A false answer drops the item before it is queued or reported.
 */
package com.qq.reader.module.danmaku.core;

import com.qq.reader.module.danmaku.data.DanmakuModel;

/** Decides whether an added item is shown at all. */
public interface DanmakuFilter {
    boolean accept(DanmakuModel newItem);
}
