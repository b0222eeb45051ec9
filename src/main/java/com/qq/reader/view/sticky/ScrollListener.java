/*
 * Every listener added to ScrollableLayout gets this on each change of scroll position.
 */
package com.qq.reader.view.sticky;

/** Hears the sticky layout scroll: its y, its largest y and the y at which the header is gone. */
public interface ScrollListener {
    void onScroll(int currentY, int maxY, int changeY);
}
