/*
 * Stores the time as an "HH:mm" string taken in the constructor and on each refreshState;
 * refreshDisplay only asks the page to redraw, from any thread through postInvalidate, so callers
 * refresh the string first.
 */
package com.qq.reader.module.readpage.readerui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The clock drawn in the page's top corner; refreshed when the screen comes back. */
public class PageInfoView {
    private final ReaderTextPageView page;
    private String time = "";

    PageInfoView(ReaderTextPageView page) {
        this.page = page;
        refreshState();
    }

    /** Takes the time of now. */
    public void refreshState() {
        time = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date());
    }

    public String getTime() {
        return time;
    }

    public void refreshDisplay() {
        page.postInvalidate();
    }
}
