package com.qq.reader.module.danmaku.data;

import com.qq.reader.module.danmaku.model.BaseDanmaku;

/** The item model as the container, the factory and the filter name it; its fields are BaseDanmaku's. */
public class DanmakuModel extends BaseDanmaku {
}
