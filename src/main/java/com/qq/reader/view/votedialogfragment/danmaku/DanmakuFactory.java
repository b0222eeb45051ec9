/*
 * Maps a danmaku model's type to its drawer: type 1 gives an AdvDanmaku, and types 2, 3 and 4 give
 * a VoteDanmakuDrawer. Both drawers receive the lane's screen part and screen width along with the
 * config.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import com.qq.reader.module.danmaku.core.DanmakuBuilder;
import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.BaseDanmakuDrawer;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;
import com.qq.reader.module.danmaku.engin.DanmakuRoad;

public class DanmakuFactory implements DanmakuBuilder {
    @Override
    public DanmakuDrawer build(DanmakuModel danmakuModel, DanmakuRoad road, DanmakuConfig config) {
        BaseDanmakuDrawer danmaku = null;
        switch (danmakuModel.getType()) {
            case 1: //广告
                danmaku = new AdvDanmaku(danmakuModel, road.getScreenPart(), road.getScreenWidth(), config);
                break;
            case 2: //投票
            case 3: //推荐票
            case 4: //月票
                danmaku = new VoteDanmakuDrawer(danmakuModel, road.getScreenPart(), road.getScreenWidth(), config);
                break;
        }

        // Any type not listed leaves danmaku as null, so callers get null for unknown types.
        return danmaku;
    }
}
