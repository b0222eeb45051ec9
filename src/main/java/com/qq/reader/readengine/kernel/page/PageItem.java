/*
 * Wraps one PageContext as a drawable block of a page, with a mutable list of per-char areas that
 * layout code fills, one entry per char of its text.
 */
package com.qq.reader.readengine.kernel.page;

import com.qq.reader.readengine.kernel.PageContext;

import format.epub.view.TextElementArea;

import java.util.ArrayList;
import java.util.List;

/** One drawn block of a page with the areas of its chars (for selection and touch). */
public class PageItem {
    private final PageContext pageContext;
    private final List<TextElementArea> elementAreas = new ArrayList<>();

    public PageItem(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    /**
     * Returns the same context object as getPageContext.
     */
    public PageContext getPageInfo() {
        return pageContext;
    }

    public String getText() {
        return pageContext.getText();
    }

    public List<TextElementArea> getElementAreas() {
        return elementAreas;
    }
}
