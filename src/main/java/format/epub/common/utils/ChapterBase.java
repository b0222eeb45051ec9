/*
 * A tree node that types its parent and children as the subclass itself, through the self-bounded
 * T, so tree walks need no casts.
 */
package format.epub.common.utils;

import java.util.ArrayList;
import java.util.List;

/** A node of a book's table of contents: its parent and its sub-chapters. */
public abstract class ChapterBase<T extends ChapterBase<T>> {
    private T parent;
    private final List<T> children = new ArrayList<>();

    protected ChapterBase() {
    }

    /** A copy of the node's place in the tree: the same parent and sub-chapters. */
    protected ChapterBase(T other) {
        if (other != null) {
            this.parent = other.getParent();
            // The children are added to this node's own list, so both nodes hold the same child
            // objects but changes to one list leave the other unchanged.
            this.children.addAll(other.getChildren());
        }
    }

    public T getParent() {
        return parent;
    }

    public List<T> getChildren() {
        return children;
    }
}
