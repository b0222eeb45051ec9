/*
 * Opens the link-a-book picker by URL in the two-level bookstore activity. The first test waits
 * for the books and for any paged loads to finish, taps the first book and checks the result that
 * finish hands back. The second test opens the picker for an author id and checks that only that
 * author's one seeded book is offered.
 */
package com.qq.reader.module.sns.question;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.ShownCards;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.question.card.QuestionLinkBookCard;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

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
        // The URL links book 100002, so the book tapped below has to be a different one.
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/question/linkbook?bid=100002", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        // The list view may not be in the layout yet when the screen is built, so the test waits
        // for it before looking it up.
        waitFor("the list", () -> screen.findViewById(R.id.list_layout) != null);
        XListView list = screen.findViewById(R.id.list_layout);
        // the books shown and, the list laid out whole, every page it asks for answered
        waitFor("the books", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 3);
        // After the list is laid out at full height, the footer may start loading more pages. The
        // next wait lets those loads finish before anything is tapped.
        list.layout(0, 0, 1080, 4000);
        waitFor("the loads", () -> list.getXListFooter().getState() != XListViewFooter.STATE_LOADING);
        int first = list.getHeaderViewsCount();
        // The first row after the headers is taken as a link-book card, and its checkbox is
        // watched after the tap.
        QuestionLinkBookCard firstBook = (QuestionLinkBookCard) list.getAdapter().getItem(first);
        list.getAdapter().getView(first, null, list).performClick();
        waitFor("the tapped book's box checked", () -> firstBook.mCheckBox.isChecked());
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The picked book id is read with a default of 0, so a missing extra cannot pass. The
        // first listed book is expected to be 100001.
        assertEquals(100001L, shadowOf(screen).getResultIntent().getLongExtra("bid", 0));
    }

    @Test
    public void anAuthorsPickerOffersOnlyThatAuthorsBooks() throws Exception {
        // The only book seeded for author 2166, with an empty chapter list.
        StubServer.start().data().insert("books", new JSONObject().put("bid", 920033L).put("title", "作者之书")
                .put("author", "某作者").put("authorId", "2166").put("chapters", new JSONArray()));
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/question/linkbook?authorId=2166", null));
        List<BaseCard> shown = ShownCards.of(Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get(), 1);
        // Exactly one card means the server offers no other book for this author id.
        assertEquals(1, shown.size());
        assertEquals(920033L, ((QuestionLinkBookCard) shown.get(0)).getBookId());
    }
}
