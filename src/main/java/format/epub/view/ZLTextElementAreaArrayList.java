package format.epub.view;

import java.util.ArrayList;

/** The element areas of the page last drawn. */
public class ZLTextElementAreaArrayList extends ArrayList<TextElementArea> {
}
