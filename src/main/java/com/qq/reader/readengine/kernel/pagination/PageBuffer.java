/*
 * Holds one laid-out range of a chapter: start and end cursors, the page elements between them,
 * and style nodes with their text styles. resetRange anchors a new range at a start cursor, and
 * updateRange anchors one at an end cursor. Each clears the pages and styles and sets its own
 * state code. isReady is true only after setState stores 1. PageWindow reads the pages list and
 * writes both cursors directly.
 */
package com.qq.reader.readengine.kernel.pagination;

import android.graphics.RectF;

import com.qq.reader.readengine.kernel.ReadEngine;

import format.epub.common.utils.ZLStyleNodeList;
import format.epub.view.PageCursor;
import format.epub.view.PageElement;
import format.epub.view.StyleNode;
import format.epub.view.style.TextStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the pages, cursors and style nodes of one page range.
 */
public class PageBuffer extends ReadEngine {
    /**
     * Package-private so PageWindow can fill the pages and set the cursors.
     */
    final PageCursor startCursor = new PageCursor();
    final PageCursor endCursor = new PageCursor();
    final List<PageElement> pages = new ArrayList<>();

    public final ZLStyleNodeList styleNodes = new ZLStyleNodeList();
    int state = 0;

    public List<TextStyle> styles = new ArrayList<>();

    public Set<TextStyle> styleSet = new HashSet<>();

    float lineSpacing;

    float pageHeight;

    float pageWidth;

    public void resetRange(PageCursor cursor) {
        startCursor.setCursor(cursor);
        // Only the start is known here; the end cursor is cleared for the layout to set.
        endCursor.reset();
        pages.clear();
        styles.clear();
        styleSet.clear();
        styleNodes.clear();
        state = 2;
    }

    void updateRange(PageCursor cursor) {
        int paraIndex = cursor.getParagraphIndex();
        int elementIndex = cursor.getElementIndex();
        int charIndex = cursor.getCharIndex();

        endCursor.setCursor(cursor);

        // A null cursor borrows the start position, so this copy has to happen before startCursor
        // is reset below.
        if (endCursor.isNull()) {
            endCursor.setCursor(startCursor);
        }
        endCursor.moveToParagraph(paraIndex);
        // A cursor at element 0, char 0 of any paragraph after the first puts the end at the end
        // of the previous paragraph. For example, (4, 0, 0) ends at the end of paragraph 3, while
        // (4, 2, 5) ends at element 2, char 5 of paragraph 4.
        boolean containsBeforeAddedCharacters = paraIndex > 0 && elementIndex == 0 && charIndex == 0;
        if (containsBeforeAddedCharacters) {
            endCursor.moveToPreviousParagraph();
            endCursor.moveToParagraphEnd();
        } else {
            endCursor.moveTo(elementIndex, charIndex);
        }
        startCursor.reset();
        pages.clear();
        styles.clear();
        styleSet.clear();
        styleNodes.clear();
        state = 3;
    }

    public boolean isReady() {
        return state == 1;
    }

    public boolean isAtEnd() {
        // A null or empty end cursor counts as being at the end, as does the end of the last
        // paragraph.
        return endCursor == null
                || endCursor.isNull()
                || (endCursor.isEndOfParagraph() && endCursor.getParagraphCursor().isLast());
    }

    public boolean isAtStart() {
        return startCursor == null
                || startCursor.isNull()
                || startCursor.isStartOfParagraph() && startCursor.getParagraphCursor().isFirst();
    }

    public PageCursor getStartCursor() {
        return startCursor;
    }

    public PageCursor getEndCursor() {
        return endCursor;
    }

    public List<PageElement> getPages() {
        return pages;
    }

    /**
     * Scroll offsets are only stored and returned here.
     */
    float scrollX;
    float scrollY;

    public float getScrollX() {
        return scrollX;
    }

    public void setScrollX(float fx) {
        scrollX = fx;
    }

    public float getScrollY() {
        return scrollY;
    }

    public void setScrollY(float fy) {
        scrollY = fy;
    }

    public int getState() {
        return state;
    }

    public void setState(int s) {
        state = s;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public ZLStyleNodeList getStyleNodes() {
        return styleNodes;
    }

    /**
     * Propagates each node's bounds to its parent, iterating from the last node backwards.
     */
    public void applyStyleNodes() {
        for (int i = styleNodes.size() - 1; i >= 0; i--) {
            StyleNode node = styleNodes.get(i);
            // Each list entry heads a chain linked by next, and every node in the chain, not only
            // the head, widens its parent's bounds with its own; every style must be a TextStyle
            // for the casts to hold.
            do {
                RectF resultBounds = ((TextStyle) (node.style)).getBounds();
                StyleNode parent = node.parent;
                if (parent != null) {
                    ((TextStyle) (parent.style)).unionBounds(resultBounds);
                }
                node = node.next;
            } while (node != null);
        }
    }
}
