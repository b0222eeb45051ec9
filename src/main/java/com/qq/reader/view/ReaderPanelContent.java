package com.qq.reader.view;

import android.view.View;

/**
 * A reader part whose view a panel ({@link com.qq.reader.view.share.ShareDialogManager}) can hold.
 */
public interface ReaderPanelContent {
    View getPanelView();
}
