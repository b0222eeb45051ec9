package com.qq.reader.common.stat.newstat;

import static org.junit.Assert.assertEquals;

import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.stat.newstat.statinfo.PageStatInfo;
import com.qq.reader.common.stat.newstat.statinfo.StatInfo;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An exposure report reaches the server's stat path, with what the page structure says.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    private static StatNode node(final StatInfo info, final StatNode parent) {
        return new StatNode() {
            @Override
            public StatInfo getStatInfo() {
                return info;
            }

            @Override
            public StatNode getParentStat() {
                return parent;
            }
        };
    }

    @Test
    public void exposureReachesTheServerOnceWithThePageAndCard() throws Exception {
        final String page = "pn_stat_" + System.nanoTime();
        StatReporter.report(node(new ClickStatInfo("card7"), node(new PageStatInfo(page), null)));

        StubServer server = StubServer.start();
        List<JSONObject> rows = null;
        for (int i = 0; i < 100; i++) {
            rows = server.data().find("stats", s -> page.equals(s.optJSONObject("params").optString("pn")));
            if (!rows.isEmpty()) {
                break;
            }
            Thread.sleep(100);
        }
        Thread.sleep(300);
        rows = server.data().find("stats", s -> page.equals(s.optJSONObject("params").optString("pn")));
        assertEquals(1, rows.size());
        assertEquals("shown", rows.get(0).getString("event"));
        assertEquals("card7", rows.get(0).getJSONObject("params").getString("cl"));
    }
}
