/*
 * Opens the ranking screen the way the app does, through JumpUtil on a plain host activity, then
 * builds it from the intent that host started. One test checks the fixed tabs and that the filter
 * button appears with the default rank type. The other inserts an old but much-agreed comment and
 * watches the first row's heat move from above 1000 to at most 1000 when the rank type is
 * switched. firstRowsHeat reads the shown tab's list and returns -1 until a row exists, which lets
 * waitFor poll it.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.stubserver.StubData;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The comment-square heat ranking against the backend stand-in: its tabs, and the list of the rank type chosen. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareActivityRankActivityTest {

    @Test
    public void theRankingShowsItsFourTabsAndTheLoadedTabsFilter() throws Exception {
        StubServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both a true result and a started intent are needed; getNextStartedActivity below takes
        // that intent.
        assertTrue(JumpUtil.openCommentSquareRank(host, 1, 0, null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommentSquareActivityRankActivity screen = Robolectric.buildActivity(CommentSquareActivityRankActivity.class, intent)
                .setup().visible().get();
        PagerSlidingTabStrip tabs = screen.findViewById(R.id.common_tab_tabs);
        String[] titles = {"男生", "女生", "出版", "漫画"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i)).getText().toString());
        }
        // A null fifth tab proves there are exactly four.
        assertNull(tabs.getTabAt(titles.length));

        Button filter = screen.findViewById(R.id.profile_header_right_button);
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        assertEquals("总榜", filter.getText().toString());
    }

    /** The first row's heat in the shown tab, -1 while the list shows no row. */
    private static long firstRowsHeat(CommentSquareActivityRankActivity screen) {
        // Each step may find nothing while the tab is still loading, so each null falls through to
        // -1 instead of throwing.
        View page = screen.getCurrentFragment() == null ? null : screen.getCurrentFragment().getView();
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.list_layout);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return -1;
        }
        // Builds row 0 afresh from the adapter, so the value can be read even before the list lays
        // out its children; the heat text must parse as a long.
        TextView heat = list.getAdapter().getView(0, null, list).findViewById(R.id.rank_heat);
        return Long.parseLong(heat.getText().toString());
    }

    @Test
    public void theChosenRankTypeShowsItsOwnList() throws Exception {
        StubData data = StubServer.start().data();
        // an old comment much agreed with: it counts in the total ranking, not in the week's
        String id = "c" + data.nextId();
        data.insert("comments", new JSONObject().put("commentid", id).put("bid", 100001L)
                .put("uid", "1002").put("content", "旧评").put("agree", 1000)
                .put("time", System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpUtil.openCommentSquareRank(host, 1, 0, null));
        CommentSquareActivityRankActivity screen = Robolectric.buildActivity(CommentSquareActivityRankActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        waitFor("the total ranking", () -> firstRowsHeat(screen) > 1000);

        Button filter = screen.findViewById(R.id.profile_header_right_button);
        filter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.webpage_popup_menu_list);
        // Clicks the menu item whose text is the week label; if none matches, nothing is clicked
        // and the label assertion below fails.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("周榜".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        assertEquals("周榜", filter.getText().toString());
        // Both bounds are needed: >= 0 requires a row to be shown, and <= 1000 requires the first
        // row to be no hotter than the inserted comment's agree count.
        waitFor("the week's ranking", () -> firstRowsHeat(screen) >= 0 && firstRowsHeat(screen) <= 1000);
        data.delete("comments", "commentid", id);
    }
}
