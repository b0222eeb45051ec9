/*
 * Collects a page's blocks in the order they are added and records the page's start and end
 * positions. Layout code sets those positions separately from the items, and the header and footer
 * flags come from ReadEngine.
 */
package com.qq.reader.readengine.kernel.page;

import com.qq.reader.readengine.kernel.ReadEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page: its blocks in drawing order, and where it starts and ends in the book.
 */
public class PageList extends ReadEngine {
    /**
     * getItems returns this list itself, so changes made through it change the page.
     */
    private final List<PageItem> items = new ArrayList<>();
    private long startPoint;
    private long endPoint;

    public int getItemCount() {
        return items.size();
    }

    public PageItem getItem(int index) {
        return items.get(index);
    }

    public void addItem(PageItem item) {
        items.add(item);
    }

    public List<PageItem> getItems() {
        return items;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }

    public long getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(long endPoint) {
        this.endPoint = endPoint;
    }

    /** The page's text, its lines joined by newlines. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (PageItem item : items) {
            // A newline goes only between items, so one item gives its text alone and no items
            // give an empty string.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.getText());
        }
        return sb.toString();
    }
}
