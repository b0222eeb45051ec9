package com.qq.reader.module.bookstore.qnative.page.impl;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMedalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterMyBookListCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A user's centre, opened by the URL the end page builds, shows the user's medals and book lists. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPageTest {

    @Test
    public void userCentreShowsTheMedalAndBookListCards() throws Exception {
        StubServer server = StubServer.start();
        String uid = "u" + server.data().nextId();
        server.data().insert("users", new JSONObject().put("uid", uid).put("nick", "南窗").put("icon", ""));
        server.data().insert("medals", new JSONObject().put("uid", uid).put("icon", "").put("name", "书虫"));
        server.data().insert("booklists", new JSONObject().put("id", server.data().nextId()).put("uid", uid)
                .put("title", "南窗夜读").put("bids", new JSONArray().put(100001L)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/usercenterpage?userId=" + uid));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        waitFor("the user centre", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            return f != null && f.mHoldPage != null && f.mHoldPage.hasData()
                    && f.mHoldPage.getCardList().size() >= 2 && f.mHoldPage.getCardList().get(1).getRootView() != null;
        });
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        assertEquals(uid, server.lastRequest("/usercenter/page").param("userId"));
        List<BaseCard> cards = fragment.mHoldPage.getCardList();
        assertEquals(2, cards.size());
        assertTrue(cards.get(0) instanceof UserCenterMedalCard);
        UserCenterMyBookListCard lists = (UserCenterMyBookListCard) cards.get(1);
        TextView name = (TextView) lists.getRootView().findViewById(R.id.single_book_list_info)
                .findViewById(R.id.book_list_info_title);
        assertEquals("南窗夜读", name.getText().toString());
    }
}
