/*
 * Receives the container's events in this order: onDanmakuAdded once an item passes the filter,
 * onDanmakuShow when it gets a road, then onDanmakuEnd followed by onDanmakuRemoved when it
 * leaves, and onAllFinished once everything is gone.
 */
package com.qq.reader.module.danmaku.core;

import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

/** Events of the danmaku engine, delivered on the config's handler. */
public interface DanmakuCallback {
    void onDanmakuAdded(DanmakuModel danmaku);

    void onDanmakuRemoved(DanmakuModel danmaku);

    void onDanmakuClicked(DanmakuModel danmaku);

    void onAllFinished();

    void onDanmakuShow(DanmakuModel danmaku);

    void onDanmakuEnd(DanmakuDrawer item);
}
