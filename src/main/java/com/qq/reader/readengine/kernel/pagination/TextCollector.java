/*
 * Builds plain text while a RangeVisitor walks a range. Each word gets one space before it unless
 * it starts the text or follows a line feed, each line end adds a line feed, and markers add
 * nothing.
 */
package com.qq.reader.readengine.kernel.pagination;

import format.epub.view.TextWord;

/** Collects the text of a range: words joined by spaces, paragraphs by line feeds. */
public class TextCollector extends RangeVisitor {
    private final StringBuilder text = new StringBuilder();

    @Override
    protected void onMarker() {
    }

    @Override
    protected void onText(TextWord word) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append(' ');
        }
        text.append(word.data, word.offset, word.length);
    }

    @Override
    protected void onLineEnd() {
        text.append('\n');
    }

    public String getText() {
        return text.toString();
    }
}
