package com.qq.reader.module.sns.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The fans-task screen, opened the way the gift screens open it, shows the club's cards from the server. */
@RunWith(RobolectricTestRunner.class)
public class FansTaskScreenTest {

    @Test
    public void taskScreenLoadsItsCards() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        LoginPrefs.setYwGuid(app, "1001");
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        assertTrue(JumpUtil.goFansTask(from, 100001L, 0, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NativeBookstoreFansClubActivity.class.getName(), intent.getComponent().getClassName());

        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent)
                .setup().get();
        Fragment fragment = screen.getPageFragment();
        assertTrue(fragment instanceof NativeFragmentOfFansTask);
        NativeFragmentOfFansTask tasks = (NativeFragmentOfFansTask) fragment;
        long end = System.currentTimeMillis() + 15000;
        while (!hasCard(tasks, "advancetask")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> types = new ArrayList<>();
        for (BaseCard card : tasks.mHoldPage.getCardList()) {
            types.add(card.getType());
        }
        assertEquals("fansuser", types.get(0));
        assertTrue(types.contains("daytask"));
        assertTrue(types.contains("advancetask"));
        // user 1001's fans value in book 100001's club, as the server holds it
        long expected = server.data().find("fansValues",
                v -> "1001".equals(v.optString("uid")) && v.optLong("bid") == 100001L).get(0).optLong("value");
        ListView list = screen.findViewById(R.id.list_layout);
        View user = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView value = user.findViewById(R.id.fans_value);
        assertEquals(String.valueOf(expected), value.getText().toString());
    }

    /** Whether the screen's list shows a card of the type. */
    private static boolean hasCard(NativeFragmentOfFansTask tasks, String type) {
        ListView list = tasks.getView() == null ? null : (ListView) tasks.getView().findViewById(R.id.list_layout);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BaseCard && type.equals(((BaseCard) item).getType())) {
                return true;
            }
        }
        return false;
    }
}
