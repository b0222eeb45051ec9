package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A book's fans club, opened by its URL (as the find page's club entrance opens it), lists the book's posts, newest first. */
@RunWith(RobolectricTestRunner.class)
public class FansClubPostsTest {

    @Test
    public void clubShowsTheBooksPostsNewestFirst() throws Exception {
        StubServer server = StubServer.start();
        long now = System.currentTimeMillis();
        server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId()).put("bid", 100002L)
                .put("uid", "1002").put("title", "旧帖").put("content", "早先的话").put("agree", 5).put("time", now - 60_000));
        server.data().insert("comments", new JSONObject().put("commentid", "c" + server.data().nextId()).put("bid", 100002L)
                .put("uid", "1003").put("title", "新帖").put("content", "刚读完").put("agree", 0).put("time", now));
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/fansclub/main?bid=100002", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookstoreFansClubActivity screen =
                Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent).setup().get();

        ListView[] shown = new ListView[1];
        waitFor("the posts", () -> {
            Fragment tab = screen.getCurrentFragment();
            ListView l = shown[0] = tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.list_layout);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() >= 2;
        });
        ListView list = shown[0];
        list.layout(0, 0, 1080, 4000);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        assertTrue(adapter.getItem(first) instanceof FansClubTopicCard);
        TextView title = (TextView) adapter.getView(first, null, list).findViewById(R.id.title);
        assertEquals("新帖", title.getText().toString());
        assertEquals(2, adapter.getCount() - first - list.getFooterViewsCount());
    }
}
