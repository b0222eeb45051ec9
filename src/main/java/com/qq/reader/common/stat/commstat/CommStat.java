/*
 * Keeps process-wide counters for the current run in static fields. It also sends one-off numbered
 * statistics through RDM.stat, naming each event "commstat_" plus the item id. CommStatReporter
 * reads the counters later.
 */
package com.qq.reader.common.stat.commstat;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

/** Counted statistics: each numbered item is reported with a value. */
public class CommStat {
    /** How many shares this run has started. */
    public static int shareCount = 0;

    /** How many times the reader was left on this run, and whether it was closed last. */
    public static int readPageExitCount = 0;
    public static boolean readPageClosed = false;

    /** Reports item id with a value (a count or a kind, as the item defines). */
    public static void report(int id, int value) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("value", String.valueOf(value));
        // Item 7 with value 3 goes out as event "commstat_7" with params id=7 and value=3.
        RDM.stat("commstat_" + id, params, ReaderApplication.getApplicationImp());
    }
}
