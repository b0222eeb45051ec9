package format.epub.view;

/** One element of a paragraph's text: a word, a control mark, an image. */
public abstract class TextElement {
    /** The mark that stands where a note or highlight range starts or ends. */
    public static final TextElement MARKER = new ControlElement(ControlElement.KIND_MARKER);
}
