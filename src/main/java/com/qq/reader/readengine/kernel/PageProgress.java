/*
 * Holds a page counter pair that setProgress always replaces together; both are 0 until first set.
 */
package com.qq.reader.readengine.kernel;

/** Page number (from 1) and page count of the current chapter. */
public class PageProgress {
    private int current;
    private int total;

    public void setProgress(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
