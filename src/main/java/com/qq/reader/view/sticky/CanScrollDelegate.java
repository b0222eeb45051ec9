/*
 * A single method, so a lambda can answer for whichever child is current.
 */
package com.qq.reader.view.sticky;

/** Tells the sticky layout whether the content under the header can still scroll (direction < 0: up). */
public interface CanScrollDelegate {
    boolean canScrollVertically(int direction);
}
