package com.qq.reader.view.votedialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The vote screen against the vote server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoteChooseTabActivityTest {
    private StubServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        user = server.data().user("1001");
        ReaderApplication app = ReaderApplication.getApplicationImp();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private VoteChooseTabActivity open(int type) throws Exception {
        Intent intent = new Intent().putExtra("bid", 100001L).putExtra("type", type);
        VoteChooseTabActivity screen = Robolectric.buildActivity(VoteChooseTabActivity.class, intent).setup().visible().get();
        TextView rest = screen.findViewById(R.id.tv_count_ticket_rest);
        waitFor(() -> rest.getText().length() > 0);
        return screen;
    }

    @Test
    public void aRecommendTicketVoteLowersTheFreeCount() throws Exception {
        user.put("recTicket", 3);
        VoteChooseTabActivity screen = open(1);
        assertEquals("3张", ((TextView) screen.findViewById(R.id.tv_count_ticket_rest)).getText().toString());

        RecyclerView options = screen.findViewById(R.id.recyclerview_vote_detail);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_layout_recycleritem_tickets).performClick();
        waitFor(() -> user.optInt("recTicket") == 2 && LoginManager.getLoginUser().getRecommendTicket(screen) == 2);
        assertEquals(1, server.data().book(100001L).optInt("recTickets"));
    }
}
