/*
 * Keeps a sliding window of laid-out page elements across two lists addressed as one sequence:
 * positions below firstPages' size fall in firstPages, later ones in secondPages. startIndex and
 * endIndex mark the visible span, and fillPage copies that span and its boundary cursors into a
 * PageBuffer. appendPages and prependPages add a batch of buffers' pages at one end. Once the
 * window has moved wholly into one half, they swap the halves and clear the other, so at most two
 * batches are held.
 */
package com.qq.reader.readengine.kernel.pagination;

import format.epub.view.PageElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages kept in two halves; startIndex and endIndex index across both lists.
 */
public class PageWindow {
    int startIndex;
    int endIndex;
    // Store page elements
    private List<PageElement> firstPages;
    private List<PageElement> secondPages;

    public PageWindow() {
        // Synchronized lists, since the halves may be read and filled from different threads.
        firstPages = Collections.synchronizedList(new ArrayList<PageElement>());
        secondPages = Collections.synchronizedList(new ArrayList<PageElement>());
    }
    public void distributePages(List<PageBuffer> pages) {
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            PageBuffer buffer = pages.get(i);
            // The first half of the buffers goes to firstPages and the rest to secondPages; for
            // example, 5 buffers split as 0–1 and 2–4. A single buffer goes to firstPages. Nothing
            // is cleared, so reset is needed before a fresh split.
            if (i < size / 2 || size == 1) {
                firstPages.addAll(buffer.pages);
            } else {
                secondPages.addAll(buffer.pages);
            }
        }
    }
    public void reset() {
        firstPages.clear();
        secondPages.clear();
        startIndex = endIndex = 0;
    }
    public int getTotalPages() {
        return firstPages.size() + secondPages.size();
    }
    boolean shiftEnd(int direction) {
        // Direction 0 advances the end and is refused when it would reach the total; any other
        // value steps back without a bound check.
        if (direction == 0) {
            if (endIndex + 1 >= getTotalPages()) {
                return false;
            }
            endIndex += 1;
        } else {
            endIndex -= 1;
        }
        return true;
    }
    boolean shiftStart(int direction) {
        // The reverse of shiftEnd: advancing is unchecked, and stepping back is refused below 0.
        if (direction == 0) {
            startIndex += 1;
        } else {
            if (startIndex - 1 < 0) {
                return false;
            }
            startIndex -= 1;
        }
        return true;
    }
    public PageElement getStartPage() {
        return getPageAt(startIndex);
    }
    public PageElement getEndPage() {
        return getPageAt(endIndex);
    }
    public void fillPage(PageBuffer page) {
        page.pages.clear();
        for (int i = startIndex; i <= endIndex; i++) {
            PageElement pageElement = getPageAt(i);
            // If the start or end position has no page, that cursor keeps its previous value.
            if (pageElement != null) {
                page.pages.add(pageElement);
                // Null pages are skipped.
                if (i == startIndex) {
                    page.startCursor.setCursor(pageElement.getStartCursor());
                }
                if (i == endIndex) {
                    page.endCursor.setCursor(pageElement.getEndCursor());
                }
            }
        }
    }
    public int appendPages(List<PageBuffer> pages) {
        if (pages.size() > 0) {
            // When the start has already moved into secondPages, the first half is dropped: both
            // indexes are rebased and the halves swapped. For example, with a first half of 10
            // pages, start 12 and end 14 become 2 and 4. The old first list is cleared to take the
            // new pages.
            if (startIndex >= firstPages.size()) {
                this.endIndex -= firstPages.size();
                this.startIndex -= firstPages.size();
                List<PageElement> tmp = firstPages;
                firstPages = secondPages;
                secondPages = tmp;
                secondPages.clear();
            }
            for (PageBuffer buffer : pages) {
                secondPages.addAll(buffer.pages);
            }
            // The end moves one page into the new batch, whatever its size.
            this.endIndex += 1;
        }
        return this.endIndex;
    }
    public int prependPages(List<PageBuffer> pages) {
        int inserted = 0;
        int size = pages.size();
        if (size > 0) {
            // When the window lies wholly in firstPages, the second half is dropped and the new
            // pages become the first half. The start goes to the last new page and the end shifts
            // by the batch size; for example, 6 new pages with end 3 give start 5 and end 9.
            if (endIndex < firstPages.size()) {
                List<PageElement> tmp = secondPages;
                secondPages = firstPages;
                firstPages = tmp;
                firstPages.clear();
                for (PageBuffer buffer : pages) {
                    firstPages.addAll(buffer.pages);
                }
                startIndex = firstPages.size() - 1;
                endIndex += firstPages.size();
            } else {
                inserted = firstPages.size();

                // Buffers are inserted in reverse so their order is kept at the front.
                for (int i = size - 1; i >= 0; i--) {
                    PageBuffer buffer = pages.get(i);
                    firstPages.addAll(0, buffer.pages);
                }

                // With a first half of 4 pages, 3 inserted pages move start 5 to 7 and end 7 to
                // 10.
                inserted = firstPages.size() - inserted;
                startIndex += inserted - 1;
                endIndex += inserted;
            }
        }
        return this.startIndex;
    }
    public PageElement getPageAt(int position) {
        int page1Total = firstPages.size();
        // Positions past both halves return null.
        if (position >= page1Total) {
            int newPosition = position - page1Total;
            return newPosition < secondPages.size() ? secondPages.get(newPosition) : null;
        } else {
            return firstPages.get(position);
        }
    }
}
