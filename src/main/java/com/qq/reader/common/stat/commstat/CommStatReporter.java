/*
 * Sends the three run counters kept in CommStat as one "event_commstat" event through RDM.stat,
 * using the Context given at construction. Values are read when report() runs and nothing is
 * reset, so a second call sends the same totals again.
 */
package com.qq.reader.common.stat.commstat;

import android.content.Context;

import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

/** Reports the counters of this run that CommStat keeps (shares, times the reader was left). */
public class CommStatReporter {
    private final Context context;

    public CommStatReporter(Context context) {
        this.context = context;
    }

    public void report() {
        Map<String, String> params = new HashMap<>();
        params.put("share", String.valueOf(CommStat.shareCount));
        params.put("readpage_exit", String.valueOf(CommStat.readPageExitCount));
        params.put("readpage_closed", CommStat.readPageClosed ? "1" : "0");
        RDM.stat("event_commstat", params, context);
    }
}
