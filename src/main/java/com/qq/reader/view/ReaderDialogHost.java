package com.qq.reader.view;

/**
 * A reader dialog that the page's guide can close by its type and ask for the area of an item to
 * highlight.
 */
public interface ReaderDialogHost {
    void dismiss(int dialogType);

    HighLightArea getHighLightArea(int itemId);
}
