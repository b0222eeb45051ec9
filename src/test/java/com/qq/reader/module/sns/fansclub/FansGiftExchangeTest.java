package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.sns.fansclub.cards.FansGiftListItemCard;
import com.qq.reader.module.sns.fansclub.exchange.FansGiftExchanger;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A gift row's exchange button, handed to the exchanger as the gift screens do, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FansGiftExchangeTest {
    private final List<String> results = new ArrayList<>();

    private TextView rowButton(final Activity activity, final FansGiftExchanger exchanger, int giftId)
            throws Exception {
        FansGiftListItemCard card = new FansGiftListItemCard(null, "gift", 0);
        card.setBid("100001");
        card.fillData(new JSONObject().put("giftId", giftId).put("giftName", "礼包").put("fansValue", 50)
                .put("status", 0));
        card.setEventListener(new EventListener() {
            @Override
            public Activity getFromActivity() {
                return activity;
            }

            @Override
            public void doFunction(Bundle bundle) {
                exchanger.exchange(bundle);
            }
        });
        card.inflateView(activity, new FrameLayout(activity));
        card.attachView();
        return card.getRootView().findViewById(R.id.tv_submit);
    }

    @Test
    public void exchangeSpendsFansValueAndFailsWithMinus20WhenTooLittleIsLeft() throws Exception {
        StubServer server = StubServer.start();
        server.data().insert("fansValues", new JSONObject().put("uid", "2145").put("bid", 100001L).put("value", 120));
        LoginPrefs.setLoginType(ReaderApplication.getApplicationImp(), 50);
        LoginPrefs.setYwKey(ReaderApplication.getApplicationImp(), "key");
        LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), "2145");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FansGiftExchanger exchanger = new FansGiftExchanger();
        exchanger.setListener(new FansGiftExchanger.FansGiftExchangeListener() {
            public void onExchangeSuccess() { results.add("ok"); }
            public void onExchangeFailed(String index, int errorCode) { results.add(index + ":" + errorCode); }
            public void onExchangeCancel() { }
            public void onUseSuccess() { results.add("used"); }
            public void onUseFailed(String giftId, int retCode) { results.add("use:" + retCode); }
        });

        TextView exchange = rowButton(activity, exchanger, 301);
        assertEquals("兑换", exchange.getText().toString());
        exchange.performClick();
        waitFor(() -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertEquals("301", server.lastRequest("/fans/gift/exchange").param("giftId"));

        // 120 - 50 leaves 70: the 500 gift is refused with -20 (the screens then offer the tasks).
        rowButton(activity, exchanger, 302).performClick();
        waitFor(() -> results.size() == 2);
        assertEquals("100001:-20", results.get(1));
    }
}
