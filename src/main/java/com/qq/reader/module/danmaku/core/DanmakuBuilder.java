/*
 * Turns a queued item into the drawer that paints it on the road the container chose for it. When
 * build returns null, the container drops the item without showing it.
 */
package com.qq.reader.module.danmaku.core;

import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;
import com.qq.reader.module.danmaku.engin.DanmakuRoad;

/** Makes the drawer for an item placed on a road; null when the item's type has none. */
public interface DanmakuBuilder {
    DanmakuDrawer build(DanmakuModel danmakuModel, DanmakuRoad road, DanmakuConfig config);
}
