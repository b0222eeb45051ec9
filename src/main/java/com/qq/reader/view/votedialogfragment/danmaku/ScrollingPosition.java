/*
 * Moves a danmaku by a fixed speed on each call and holds it for 3 seconds once it would pass its
 * edge. A positive speed moves it rightward toward endX, and a zero or negative speed moves it
 * leftward toward 0. stayStartTime records when the hold began, with 0 meaning no hold yet, and
 * reset clears it so a reused position holds again.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.RectF;

import com.qq.reader.module.danmaku.core.DanmakuPosition;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

public class ScrollingPosition extends DanmakuPosition {
    private int nextX;
    /**
     * Stays 0 until the first move whose next step would pass the edge. That move records the
     * clock time instead of moving.
     */
    private long stayStartTime;

    public ScrollingPosition(int from, int to) {
        super(from, to);
    }

    @Override
    public int move(DanmakuDrawer item, int canvasWidth, int showDuration) {
        // Example moving left at speed -4 from currentX 3: nextX is -1, so the first such call
        // records the time and leaves currentX at 3. Calls during the next 3000 ms return 3, and
        // after that currentX takes -1 and keeps moving, because the elapsed check then stays
        // true.
        nextX = currentX + speed;
        if (speed > 0) {// danmaku left slide to right
            if (nextX >= endX) {
                if (stayStartTime == 0) {
                    stayStartTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - stayStartTime >= 3000) {
                        currentX = nextX;
                    }
                }
            } else {
                currentX = nextX;
            }

        } else {// danmaku right slide to left
            if (nextX <= 0) {
                if (stayStartTime == 0) {
                    stayStartTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - stayStartTime >= 3000) {
                        currentX = nextX;
                    }
                }
            } else {
                currentX = nextX;
            }
        }
        return currentX;
    }

    @Override
    public boolean isAtEnd(DanmakuDrawer item) {
        // Moving right, the end is reached once the item's right side passes endX. Moving left, it
        // is reached only when currentX is at or below 0, which happens after the 3-second hold,
        // since the held x is still positive.
        if (speed > 0) {// danmaku show on right
            RectF bounds = item.getBounds();
            if (currentX > endX - bounds.width()) {
                return true;
            }

        } else {// danmaku show on left
            if (currentX <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset(int left, int right) {
        super.reset(left, right);
        /* 重置时间记录 */
        stayStartTime = 0;
    }

}
