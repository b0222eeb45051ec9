/*
 * A paragraph element that carries a source string instead of text.
 */
package format.epub.view;

/** A piece of a paragraph that is not text but takes room on the page (an image). */
public final class ContentElement extends TextElement {
    public final String source;

    public ContentElement(String source) {
        this.source = source;
    }
}
