package com.qq.reader.module.worldnews.controller;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.stubserver.StubServer;

import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.module.worldnews.strategy.DelayedShowStrategy;
import com.qq.reader.module.worldnews.strategy.FirstShowStrategy;
import com.qq.reader.module.worldnews.strategy.NeverShowStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldNewsManagerTest {
    private final WorldNewsManager manager = WorldNewsManager.getInstance();
    private Activity activity;

    static class Screen implements WorldNewsCallback {
        final WorldNewsStrategy strategy;
        final Context context;

        Screen(WorldNewsStrategy strategy, Context context) {
            this.strategy = strategy;
            this.context = context;
        }

        @Override
        public WorldNewsStrategy getShowWorldNewsStrategy() {
            return strategy;
        }

        @Override
        public Context getWorldNewsContext() {
            return context;
        }
    }

    static class FirstScreen extends Screen {
        FirstScreen(Context c) { super(new FirstShowStrategy(), c); }
    }

    static class NeverScreen extends Screen {
        NeverScreen(Context c) { super(new NeverShowStrategy(), c); }
    }

    static class DelayedScreen extends Screen {
        DelayedScreen(Context c) { super(new DelayedShowStrategy(), c); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.lastShowTime = 0;
    }

    private static WorldNewsModel news(String billno) {
        WorldNewsModel model = new WorldNewsModel();
        model.setBillno(billno);
        model.setCtime(System.currentTimeMillis());
        model.setNick("书虫");
        model.setBname("山河旧梦");
        model.setCid("c1");
        model.setNum(500000);
        return model;
    }

    @Test
    public void neverScreenShowsNothingFirstScreenShowsOnceThenSpacing() {
        NeverScreen never = new NeverScreen(activity);
        manager.registerItem(never);
        manager.onModelReceived(news("b1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        manager.unregisterItem(never);

        // The news waited; a screen that shows at once shows it when it registers.
        FirstScreen first = new FirstScreen(activity);
        manager.registerItem(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("书虫打赏《山河旧梦》500000书币", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.getReadCids().contains("c1"));

        // Within ten minutes of a show, a new news waits.
        manager.onModelReceived(news("b2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        manager.unregisterItem(first);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void delayedScreenShowsFiveMinutesLaterAfterARecentShow() {
        manager.onModelReceived(news("b3"));
        shadowOf(Looper.getMainLooper()).idle();
        manager.lastShowTime = System.currentTimeMillis() - 60_000L;
        DelayedScreen delayed = new DelayedScreen(activity);
        manager.registerItem(delayed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        manager.lastShowTime = System.currentTimeMillis() - 11 * 60_000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("书虫打赏《山河旧梦》500000书币", ShadowToast.getTextOfLatestToast());
        manager.unregisterItem(delayed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstVisitOfTheNewsListShowsWhatTheServerGave() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("worldNews", new JSONObject().put("mid", 92011L).put("billno", "b92011").put("nick", "榜上客")
                .put("bid", 100001L).put("bname", "山河旧梦").put("cid", "c92011").put("num", 600000L)
                .put("ctime", System.currentTimeMillis()));
        JumpUtil.goToWorldNews(activity, 0, null);
        Activity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        ListView list = screen.findViewById(R.id.list_layout);
        waitFor(() -> shows(list, "榜上客打赏《山河旧梦》600000书币>>"));
    }

    private static boolean shows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView content = row != null ? row.findViewById(R.id.content) : null;
            if (content != null && text.equals(content.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        manager.clearBlockedIds();
    }
}
