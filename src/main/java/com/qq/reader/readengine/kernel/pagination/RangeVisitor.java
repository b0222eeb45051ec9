/*
 * Walks the elements of the current chapter's text model between two positions and reports them to
 * subclass callbacks: markers to onMarker, words to onText, and each paragraph boundary crossed to
 * onLineEnd. setSource must be called before visitRange.
 */
package com.qq.reader.readengine.kernel.pagination;

import com.qq.reader.readengine.kernel.PagePosition;

import format.epub.view.LineLocator;
import format.epub.view.TextElement;
import format.epub.view.TextWord;

public abstract class RangeVisitor {

    EpubPageEngine source;

    protected RangeVisitor() {
    }

    /**
     * 设置引擎
     */
    public void setSource(EpubPageEngine source) {
        this.source = source;
    }


    /**
     * traverse from a position to another position
     */
    public void visitRange(PagePosition start, PagePosition end) {
        // Both bounds are inclusive. The first paragraph starts at start's element index and the
        // last ends at end's element index, while paragraphs in between are read whole. Elements
        // of other types are skipped, and onLineEnd fires between paragraphs but not after the
        // last one.
        int startPage = start.getParagraphIndex();
        int endPage = end.getParagraphIndex();
        LineLocator lineLocator = LineLocator.create(this.source.getCurrentText(), startPage);

        for (int currentPage = startPage; currentPage <= endPage; ++currentPage) {
            // initial char offset
            int startChar = (currentPage == startPage) ? start.getElementIndex() : 0;
            // final char offset
            int endChar = (currentPage == endPage) ? end.getElementIndex() : lineLocator.getElementCount() - 1;

            for (int currentChar = startChar; currentChar <= endChar; ++currentChar) {
                final TextElement e = lineLocator.getElement(currentChar);
                if (e == TextElement.MARKER) {
                    this.onMarker();
                } else if (e instanceof TextWord) {
                    this.onText((TextWord) e);
                }
            }

            if (currentPage < endPage) {
                onLineEnd();
                lineLocator = lineLocator.next();
            }
        }
    }


    protected abstract void onMarker();

    protected abstract void onText(TextWord text);

    protected abstract void onLineEnd();
}
