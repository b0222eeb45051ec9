package format.epub.view;

/** The PageRenderer that the background page counter lays pages out with. */
public class PageLayouter extends PageRenderer {
}
