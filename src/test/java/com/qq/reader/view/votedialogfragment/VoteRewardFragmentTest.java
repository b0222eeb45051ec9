package com.qq.reader.view.votedialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The vote screen's reward tab against the vote server's stand-in. The tab joins the screen once
 * VoteRewardFragment is in the build (it waits for the reader screen); until then this is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteRewardFragmentTest {
    private static final String REWARD_TAB = "com.qq.reader.view.votedialogfragment.VoteRewardFragment";

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void aRewardIsRefusedUnpaidAndOffersTheChargePage() throws Exception {
        assumeTrue(JumpUtil.isScreenInBuild(REWARD_TAB));
        StubServer server = StubServer.start();
        ReaderApplication app = ReaderApplication.getApplicationImp();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        JSONObject user = server.data().user("1001");
        user.put("balance", 0);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpUtil.openVoteDialog(host, 100001L, 3, 0, 0, null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        VoteChooseTabActivity screen = Robolectric.buildActivity(VoteChooseTabActivity.class, intent).setup().visible().get();
        View tab = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().equals(REWARD_TAB)) {
                tab = f.getView();
            }
        }
        assertNotNull(tab);
        RecyclerView options = tab.findViewById(R.id.recyclerview_vote_detail);
        waitFor(() -> options.findViewHolderForAdapterPosition(0) != null);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_icon_recycleritem_points).performClick();
        tab.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> server.lastRequest("/vote/voteBook") != null);
        assertEquals("3", server.lastRequest("/vote/voteBook").param("type"));
        assertEquals("100", server.lastRequest("/vote/voteBook").param("count"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.qq.reader.view.AlertDialog);
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge.isShowing());
        assertEquals(0, user.optInt("balance"));
        assertEquals(0, server.data().book(100001L).optInt("rewardCoins"));
    }
}
