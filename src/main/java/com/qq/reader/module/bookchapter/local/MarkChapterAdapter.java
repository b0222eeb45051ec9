/*
 * Shows local chapter marks. Each item must be a Mark, and its description (the heading text that
 * parseFile or epubMarks stored) becomes the row title. No note is shown.
 */
package com.qq.reader.module.bookchapter.local;

import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.MarkListAdapter;

/** The chapter marks of a book on the device: each row shows the chapter's heading. */
public class MarkChapterAdapter extends MarkListAdapter {
    public MarkChapterAdapter(int layoutMode, int[] margins) {
        super(layoutMode, margins);
    }

    @Override
    protected String getTitle(Object item) {
        return ((Mark) item).getDescriptionStr();
    }
}
