package com.qq.reader.module.booklist;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's collected book lists, opened by their URL. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void collectedBookListsShow() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        LoginPrefs.setLoginType(app, 50);
        LoginPrefs.setYwKey(app, "key");
        LoginPrefs.setYwGuid(app, "2161");
        long id = server.data().nextId();
        server.data().insert("booklists", new JSONObject().put("id", id).put("uid", "1003").put("title", "收藏的书单")
                .put("bids", new JSONArray().put(100001L)));
        server.data().insert("collections", new JSONObject().put("uid", "2161").put("kind", "bookList").put("id", id));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/myCollection?actionTag=myCollection_bookList"));
        NativeBookStoreTwoLevelActivity screen = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor("the collections", () -> {
            NativeCommonFragment f = (NativeCommonFragment) screen.getCurrentFragment();
            return f != null && f.mHoldPage != null && !f.mHoldPage.getCardList().isEmpty()
                    && f.mHoldPage.getCardList().get(0).getRootView() != null;
        });
        NativeCommonFragment fragment = (NativeCommonFragment) screen.getCurrentFragment();
        assertTrue(fragment instanceof NativePageFragmentForMyCollection);
        assertEquals(1, fragment.mHoldPage.getCardList().size());
        assertTrue(fragment.mHoldPage.getCardList().get(0) instanceof BookListSquareCommonCard);
        assertEquals(String.valueOf(id), fragment.mHoldPage.getCardList().get(0).getCardId());
    }
}
