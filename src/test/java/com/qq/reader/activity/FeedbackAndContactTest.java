/*
 * Uses StubServer, started before each test, to check two flows. In the first, a feedback category
 * leads to the suggestion page, whose text is stored on the server with the category's type. In
 * the second, the contact form enables submit only for a non-blank phone, saves a good one, and
 * shows it again on a second opening.
 */
package com.qq.reader.activity;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The feedback pages and the prize contact form against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndContactTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void aCategoryOpensTheFeedbackPageWhoseTextReachesTheServer() throws Exception {
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ListView categories = list.findViewById(R.id.feed_back_list);
        // Position 2 is the third category; the test expects it to be sent as type 3.
        categories.performItemClick(null, 2, 2);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SuggestActivity.class.getName(), next.getComponent().getClassName());

        SuggestActivity page = Robolectric.buildActivity(SuggestActivity.class, next).setup().get();
        ((EditText) page.findViewById(R.id.suggest_content)).setText("翻页太慢");
        page.findViewById(R.id.suggest_submit).performClick();
        // Waiting for the page to finish gives the submit time to reach the server before the data
        // is searched.
        waitFor(page::isFinishing);
        List<JSONObject> sent = server.data().find("feedbacks", f -> f.optString("content").equals("翻页太慢"));
        // Exactly one match shows that the submit stored the text once.
        assertEquals(1, sent.size());
        assertEquals("3", sent.get(0).optString("type"));
    }

    @Test
    public void theContactFormRefusesAnEmptyPhoneAndSavesAGoodOne() throws Exception {
        signIn("2141");
        Intent intent = new Intent().putExtra("actId", "a1").putExtra("from", "test");
        CommitContactInfoActivity form = Robolectric.buildActivity(CommitContactInfoActivity.class, intent).setup().get();
        View commit = form.findViewById(R.id.commit_view);
        // Fields are filled only after the commit view shows, so the form is ready to take them.
        waitFor(() -> commit.getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.name_et)).setText("张三");
        ((EditText) form.findViewById(R.id.phone)).setText("  ");
        ((EditText) form.findViewById(R.id.address)).setText("北京");
        // This is asserted right after setText, so the enabled state must follow text changes at
        // once; a phone of only spaces counts as empty.
        assertFalse(form.findViewById(R.id.submit).isEnabled());

        ((EditText) form.findViewById(R.id.phone)).setText("13800000000");
        assertTrue(form.findViewById(R.id.submit).isEnabled());
        form.findViewById(R.id.submit).performClick();
        View success = form.findViewById(R.id.success_view);
        waitFor(() -> success.getVisibility() == View.VISIBLE);

        // The same intent opens a new screen, and the phone must come back from what the first
        // submit saved.
        CommitContactInfoActivity again = Robolectric.buildActivity(CommitContactInfoActivity.class, intent).setup().get();
        View commit2 = again.findViewById(R.id.commit_view);
        waitFor(() -> commit2.getVisibility() == View.VISIBLE);
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.phone)).getText().toString());
    }
}
