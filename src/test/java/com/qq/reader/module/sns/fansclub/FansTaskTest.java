package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.sns.fansclub.cards.FansTaskItemCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A fans-club sign-in task: the tap reaches the server, the card and the page hear of it, a second sign-in is refused. */
@RunWith(RobolectricTestRunner.class)
public class FansTaskTest {
    /** The user's fans value in the club the card's task is for (the card names no book: 0). */
    private static long fansValue(StubServer server) {
        return server.data().find("fansValues", v -> "1001".equals(v.optString("uid")) && v.optLong("bid") == 0)
                .get(0).optLong("value");
    }

    @Test
    public void signingInReachesTheServerOnceADay() throws Exception {
        StubServer server = StubServer.start();
        signIn("1001");
        final Activity activity = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        final List<Integer> functions = new ArrayList<>();
        FansTaskItemCard card = new FansTaskItemCard(null, "fans_task", 0);
        card.setEventListener(new EventListener() {
            @Override
            public Activity getFromActivity() {
                return activity;
            }

            @Override
            public void doFunction(Bundle bundle) {
                functions.add(bundle.getInt("function_type"));
            }
        });
        assertTrue(card.fillData(new JSONObject("{\"taskId\":1,\"finishCount\":0,\"totalCount\":1,\"fansNumber\":10,"
                + "\"taskIntro\":{\"taskName\":\"每日签到\",\"buttonName\":\"签到\",\"actionType\":\"signIn\"},"
                + "\"extInfo\":{\"action\":\"1\"}}")));
        card.inflateView(activity, null);
        card.attachView();
        TextView button = card.getRootView().findViewById(R.id.task_action);
        button.performClick();
        waitFor(() -> !functions.isEmpty());
        assertEquals(Integer.valueOf(4), functions.get(0));
        assertEquals("已完成", button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(10, fansValue(server));

        // the card stays tappable; the server refuses a second sign-in the same day
        card.getRootView().performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, functions.size());
        assertEquals(10, fansValue(server));
    }
}
