/*
 * ScrollableLayout calls this once per fling that ends at its maximum scroll.
 */
package com.qq.reader.view.sticky;

/** A fling of the sticky layout reached its end with velocity y left (px/s) after duration ms. */
public interface FlingOverListener {
    void onFlingOver(int y, long duration);
}
