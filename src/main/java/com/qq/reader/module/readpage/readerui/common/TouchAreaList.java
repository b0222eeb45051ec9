/*
 * Ordered collection of TouchArea rectangles for hit-testing a point; null entries are skipped,
 * and where areas overlap the earliest added one wins.
 */
package com.qq.reader.module.readpage.readerui.common;

import java.util.ArrayList;
import java.util.List;

public class TouchAreaList {
    private List<TouchArea> areas = new ArrayList<>();

    public void add(TouchArea area) {
        areas.add(area);
    }

    /**
     * Returns true at the first area containing the point, and false for an empty list.
     */
    public boolean hits(int x, int y) {
        for (TouchArea area : areas) {
            if (area != null && area.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The first area that contains the point, or null. */
    public TouchArea find(int x, int y) {
        for (TouchArea area : areas) {
            if (area != null && area.contains(x, y)) {
                return area;
            }
        }
        return null;
    }

    public void clear() {
        areas.clear();
    }
}
