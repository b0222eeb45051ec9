/*
 * Holds one table-of-contents entry: its title, link target, the spine chapter it opens, an anchor
 * into a text model and the page it lands on.
 */
package format.epub.common.pagination;

import format.epub.common.text.model.TextModel;
import format.epub.common.utils.ChapterBase;

public class ChapterInfo extends ChapterBase<ChapterInfo> {
    private String title;
    private Anchor anchor;
    /**
     * Stays -1 until setPageIndex assigns a page.
     */
    int pageIndex = -1;
    private String href;
    /** The spine chapter (0 the first) that the entry opens. */
    private int chapterIndex;

    protected ChapterInfo() {}

    /**
     * Only hands the source to the base class; this constructor assigns none of the fields
     * declared here.
     */
    public ChapterInfo(final ChapterInfo info) {
        super(info);
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    /**
     * Replaces any earlier anchor with a new one pairing the index and the model.
     */
    public void setAnchor(TextModel model, int index) {
        this.anchor = new Anchor(index, model);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Immutable position: an index paired with the text model it belongs to.
     */
    public static class Anchor {
        public final int index;
        public final TextModel element;

        public Anchor(int index, TextModel element) {
            this.index = index;
            this.element = element;
        }
    }
}
