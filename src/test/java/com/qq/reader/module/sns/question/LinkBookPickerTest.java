package com.qq.reader.module.sns.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.question.card.QuestionLinkBookCard;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The link-a-book picker, opened by its URL with one book already linked: a tap on another book
 * picks it instead, and the closing screen hands the picked book back. An author's picker offers
 * that author's books only.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkBookPickerTest {

    @Test
    public void tappedBookIsHandedBack() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/question/linkbook?bid=100002", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        ListView list = null;
        while (list == null || list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() < 3) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = screen.findViewById(R.id.list_layout);
        }
        list.layout(0, 0, 1080, 4000);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        QuestionLinkBookCard firstBook = (QuestionLinkBookCard) adapter.getItem(first);
        adapter.getView(first, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(firstBook.mCheckBox.isChecked());
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(100001L, shadowOf(screen).getResultIntent().getLongExtra("bid", 0));
    }

    @Test
    public void anAuthorsPickerOffersOnlyThatAuthorsBooks() throws Exception {
        StubServer.start().data().insert("books", new JSONObject().put("bid", 920033L).put("title", "作者之书")
                .put("author", "某作者").put("authorId", "2166").put("chapters", new JSONArray()));
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/question/linkbook?authorId=2166", null));
        List<BaseCard> shown = ShownCards.of(Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get(), 1);
        assertEquals(1, shown.size());
        assertEquals(920033L, ((QuestionLinkBookCard) shown.get(0)).getBookId());
    }
}
