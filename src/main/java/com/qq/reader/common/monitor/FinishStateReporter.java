/*
 * Sends the event_book_finish_state stat through RDM with the book id as text and a finished flag
 * of 1 or 0.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/** Reports whether the book whose last page the reader reached is finished or still going on. */
public class FinishStateReporter {
    public static void report(long bookId, boolean finished) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bookId));
        params.put("finished", finished ? "1" : "0");
        RDM.stat("event_book_finish_state", params, ReaderApplication.getApplicationImp());
    }
}
