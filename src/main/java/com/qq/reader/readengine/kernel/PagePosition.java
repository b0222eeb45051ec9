/*
 * Read-only three-level coordinate of a place inside one chapter's text.
 */
package com.qq.reader.readengine.kernel;

/** A place in one chapter's text: paragraph, element in the paragraph, char in the element. */
public interface PagePosition {
    int getParagraphIndex();

    int getElementIndex();

    int getCharIndex();
}
