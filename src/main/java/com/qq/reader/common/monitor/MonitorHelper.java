/*
 * Sends the event_paypage stat through RDM with the book id as text and a vip flag of 1 or 0.
 */
package com.qq.reader.common.monitor;

import com.qq.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/** Reports what the reader's pay page showed. */
public class MonitorHelper {
    public static void reportPayPage(long bookId, boolean vipBook) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bookId));
        params.put("vip", vipBook ? "1" : "0");
        RDM.stat("event_paypage", params, ReaderApplication.getApplicationImp());
    }
}
