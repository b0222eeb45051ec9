/*
 * Sends one event_turn_page stat through RDM per call, with the book id as text and finished as 1
 * or 0.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each page turned forward: the book, and whether it was whole when turned (a local file
 * or a finished online book).
 */
public class PageTurnMonitor {
    public static void onTurnPage(long bookId, boolean finishedBook) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bookId));
        params.put("finished", finishedBook ? "1" : "0");
        RDM.stat("event_turn_page", params, ReaderApplication.getApplicationImp());
    }
}
