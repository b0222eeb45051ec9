package format.epub.common.utils;

import format.epub.view.StyleNode;

import java.util.ArrayList;

/** The style nodes of a page, in the order they were opened. */
public class ZLStyleNodeList extends ArrayList<StyleNode> {
}
