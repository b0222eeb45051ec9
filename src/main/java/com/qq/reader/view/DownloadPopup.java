package com.qq.reader.view;

import android.widget.PopupWindow;

/**
 * The popup the reader keeps while a whole-book download runs; the reader drops it when the book
 * is reopened.
 */
public class DownloadPopup extends PopupWindow {
}
