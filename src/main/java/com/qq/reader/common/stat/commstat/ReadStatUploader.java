/*
 * Drains ReadingStat's pending reads and sends each one as its own "event_read_book" event through
 * RDM.stat. takePending empties the shared list, so each recorded read goes out with one upload
 * only, and an empty list sends nothing.
 */
package com.qq.reader.common.stat.commstat;

import android.content.Context;

import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sends the reads that ReadingStat recorded, one event each, when the reader is left. */
public class ReadStatUploader {
    private final Context context;

    public ReadStatUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        List<String[]> reads = ReadingStat.takePending();
        for (String[] read : reads) {
            Map<String, String> params = new HashMap<>();
            // Indexes 0, 1 and 2 follow the order in which onReadBook stores them: book id,
            // chapter id, and time in milliseconds.
            params.put("bid", read[0]);
            params.put("cid", read[1]);
            params.put("time", read[2]);
            RDM.stat("event_read_book", params, context);
        }
    }
}
