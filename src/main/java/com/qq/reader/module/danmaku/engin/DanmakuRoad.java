/*
 * A lane that starts items at its entry edge, moves them each frame by its speed, and hands back
 * those that reached the far edge. canAccept holds the next item back until the previous one has
 * fully entered the lane.
 */
package com.qq.reader.module.danmaku.engin;

import android.graphics.Canvas;

import com.qq.reader.module.danmaku.drawer.BaseDanmakuDrawer;
import com.qq.reader.module.danmaku.drawer.DanmakuDrawer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One lane: its index (screen part), its top, its speed in px per frame (negative moves right to
 * left) and the items on it. A new item enters once the last one has fully come in.
 */
public class DanmakuRoad {
    private final int screenPart;
    private final int top;
    private final int speed;
    private final int screenWidth;
    /**
     * With no clock set, move() receives a time of 0.
     */
    private DanmakuClock clock;
    private final List<DanmakuDrawer> items = new ArrayList<>();

    public DanmakuRoad(int screenPart, int top, int speed, int screenWidth) {
        this.screenPart = screenPart;
        this.top = top;
        this.speed = speed;
        this.screenWidth = screenWidth;
    }

    public int getScreenPart() {
        return screenPart;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getTop() {
        return top;
    }

    public void setClock(DanmakuClock clock) {
        this.clock = clock;
    }

    public List<DanmakuDrawer> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** True when the last item has fully entered the screen. */
    public boolean canAccept() {
        if (items.isEmpty()) {
            return true;
        }
        // All items share one speed, so the last one added is the one nearest the entry edge.
        DanmakuDrawer last = items.get(items.size() - 1);
        int x = last.getPosition().getCurrentX();
        if (speed < 0) {
            // Right to left example: with a screen width of 1080 and an item 200 wide at x 900,
            // 1100 is not below 1080, so nothing enters yet. At x 870 it is 1070, and the next
            // item may enter.
            return x + last.getBounds().width() < screenWidth;
        }
        // Left to right, items start at -width, so x above 0 means the whole item is past the left
        // edge.
        return x > 0;
    }

    public void add(DanmakuDrawer drawer) {
        // measure() must come first, because the start x and isAtEnd both use the measured width.
        drawer.measure();
        int width = (int) drawer.getBounds().width();
        // Right-to-left items start at the right edge and end at the left one; left-to-right the other way.
        drawer.setPosition(speed < 0 ? drawer.createPosition(screenWidth, 0) : drawer.createPosition(-width, screenWidth));
        drawer.getPosition().setSpeed(speed);
        items.add(drawer);
    }

    /** Moves and draws the items one frame; the ones that reached the end are returned (and removed). */
    public List<DanmakuDrawer> drawFrame(Canvas canvas, int canvasWidth) {
        List<DanmakuDrawer> ended = new ArrayList<>();
        int now = clock == null ? 0 : clock.time();
        Iterator<DanmakuDrawer> it = items.iterator();
        int index = 0;
        while (it.hasNext()) {
            DanmakuDrawer d = it.next();
            // The move happens before setLocation and isAtEnd, so both see this frame's x.
            d.getPosition().move(d, canvasWidth, now);
            if (d instanceof BaseDanmakuDrawer) {
                ((BaseDanmakuDrawer) d).setLocation(d.getPosition().getCurrentX(), top);
            }
            if (d.getPosition().isAtEnd(d)) {
                // Removal goes through the iterator so the loop can keep walking the same list
                // safely.
                it.remove();
                ended.add(d);
                continue;
            }
            // index counts only the items drawn this frame, giving their draw order among the
            // survivors.
            d.draw(canvas, top, index++, canvasWidth);
        }
        return ended;
    }

    public void reset() {
        items.clear();
    }
}
