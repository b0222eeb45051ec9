/*
 * Covers the fans-task page of a book's club, which JumpUtil.goFansTask opens inside
 * NativeBookstoreFansClubActivity. Every test starts the stub server, jumps from a host activity,
 * builds the club screen from the captured intent and then waits with hasCard until a card type
 * has loaded. The tests cover the card types and the user's fans value, the gift list opened
 * through the "view all" link and its exchanges, the medal popup, and the total-rank link. Server
 * tables are seeded before the jump and read back afterwards, so each assertion compares the
 * screen with what the stub server holds.
 */
package com.qq.reader.module.sns.fansclub;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;
import com.qq.reader.stubserver.StubServer;
import com.qq.reader.view.adv.PopupQueueManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fans-task screen, opened the way the gift screens open it, shows the club's cards from the server. */
@RunWith(RobolectricTestRunner.class)
public class FansTaskScreenTest {

    @Test
    public void taskScreenLoadsItsCards() throws Exception {
        StubServer server = StubServer.start();
        signIn("1001");
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        // goFansTask has to report success. The scroll target SCROLL_DAY_TASK comes from the
        // fragment class.
        assertTrue(JumpUtil.goFansTask(from, 100001L, 0, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NativeBookstoreFansClubActivity.class.getName(), intent.getComponent().getClassName());

        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class, intent)
                .setup().get();
        // The page fragment has to be the task fragment. The casts below and the reading of
        // mHoldPage depend on that.
        Fragment fragment = screen.getPageFragment();
        assertTrue(fragment instanceof NativeFragmentOfFansTask);
        NativeFragmentOfFansTask tasks = (NativeFragmentOfFansTask) fragment;
        // The advancetask card is used as the signal that the page's cards have arrived.
        waitFor(() -> hasCard(tasks, "advancetask"));
        List<String> types = new ArrayList<>();
        for (BaseCard card : tasks.mHoldPage.getCardList()) {
            types.add(card.getType());
        }
        // The user card has to come first. Day and advance tasks only have to be present somewhere
        // in the list.
        assertEquals("fansuser", types.get(0));
        assertTrue(types.contains("daytask"));
        assertTrue(types.contains("advancetask"));
        // user 1001's fans value in book 100001's club, as the server holds it
        long expected = server.data().find("fansValues",
                v -> "1001".equals(v.optString("uid")) && v.optLong("bid") == 100001L).get(0).optLong("value");
        // The fans value is not inserted here, so the expected number is whatever the server
        // already holds for user 1001 in book 100001. get(0) throws if the server holds no such
        // row.
        ListView list = screen.findViewById(R.id.list_layout);
        // The first row after the headers is taken to be the fansuser card, matching the card
        // order checked above.
        View user = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView value = user.findViewById(R.id.fans_value);
        assertEquals(String.valueOf(expected), value.getText().toString());
    }

    @Test
    public void viewAllOpensTheGiftListWithTheClubsGifts() throws Exception {
        StubServer server = StubServer.start();
        signIn("2020");
        long bid = 920001L;
        // Three gifts with ids 92001 to 92003, named with suffixes 0 to 2, each costing a fans
        // value of 10.
        for (int i = 0; i < 3; i++) {
            server.data().insert("fansGifts", new JSONObject().put("giftId", 92001 + i).put("bid", bid)
                    .put("giftName", "礼物" + i).put("fansValue", 10));
        }
        // The user starts with a fans value of 15, enough for one gift but not for two. The object
        // that insert returns is kept so that the later waits can poll it for the server's update.
        JSONObject value = server.data().insert("fansValues",
                new JSONObject().put("uid", "2020").put("bid", bid).put("value", 15));
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        JumpUtil.goFansTask(from, bid, 0, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        NativeFragmentOfFansTask tasks = (NativeFragmentOfFansTask) screen.getPageFragment();
        waitFor(() -> hasCard(tasks, "fansgift"));
        ListView list = screen.findViewById(R.id.list_layout);
        View more = null;
        // The loop stops at the first row whose "more" action is visible. Rows without the view,
        // or with it hidden, leave more as null and the search goes on.
        for (int i = 0; more == null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.localstore_moreaction);
            more = row != null && row.getVisibility() == View.VISIBLE ? row : null;
        }
        more.performClick();

        // The "more" tap starts a second club activity, the gift list, which is built from the
        // intent taken off the task screen's shadow.
        NativeBookstoreFansClubActivity gifts = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView grid = gifts.findViewById(R.id.list_layout);
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            // names is cleared on every poll, so repeated polls never pile up entries from earlier
            // passes.
            names.clear();
            ListAdapter adapter = grid.getAdapter();
            // A grid that is hidden or has no adapter yet adds no names and keeps the wait going.
            for (int i = 0; adapter != null && grid.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
                TextView name = adapter.getView(i, null, grid).findViewById(R.id.tv_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
            return names.size() >= 3;
        });
        // The gifts have to appear in insertion order with all three names.
        assertEquals(Arrays.asList("礼物0", "礼物1", "礼物2"), names);
        // the list's 兑换 exchanges the gift in the book's club: its fans value falls by the price
        exchange(grid, "礼物0");
        // 15 minus the price of 10 leaves 5. The test waits for the server to write that back into
        // the value object.
        waitFor("the fans value", () -> value.optLong("value") == 5);
        // with too little left the next gift is refused, and the refusal offers the club's tasks
        exchange(grid, "礼物1");
        // With 5 left and a price of 10, the second exchange has to be refused with a dialog.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("粉丝值不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
        // The refused exchange must not change the stored value, so it stays at 5.
        assertEquals(5, value.optLong("value"));
    }

    /** Taps 兑换 on the grid's gift of that name. */
    private static void exchange(GridView grid, String gift) {
        // Each row is inflated fresh with a null convertView, so the clicked button belongs to a
        // view made for that one call.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().equals(gift)) {
                row.findViewById(R.id.tv_submit).performClick();
                return;
            }
        }
        // Reaching the end of the grid without finding the name fails the test instead of silently
        // tapping nothing.
        throw new AssertionError("no gift " + gift);
    }

    @Test
    public void takingTheBooksMedalShowsTheMedalPopup() throws Exception {
        StubServer server = StubServer.start();
        signIn("2021");
        long bid = 920002L;
        // The user starts with a fans value of 150 in this book's club, the state under which the
        // medal task is expected to offer its action.
        server.data().insert("fansValues", new JSONObject().put("uid", "2021").put("bid", bid).put("value", 150));
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        JumpUtil.goFansTask(from, bid, 0, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        NativeFragmentOfFansTask tasks = (NativeFragmentOfFansTask) screen.getPageFragment();
        ListView list = screen.findViewById(R.id.list_layout);
        TextView[] take = new TextView[1];
        waitFor(() -> {
            // Only child views that are already attached are searched, and only once the
            // advancetask card is in the list. Each poll keeps the action of the last matching
            // row.
            for (int i = 0; hasCard(tasks, "advancetask") && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.task_name);
                if (name != null && "领取本书勋章".equals(name.getText().toString())) {
                    take[0] = list.getChildAt(i).findViewById(R.id.task_action);
                }
            }
            return take[0] != null;
        });
        take[0].performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView medal = ShadowDialog.getLatestDialog().findViewById(R.id.tv_metal_homepage_pop_window_name);
        // The popup's name is the book id followed by the medal suffix, so 920002 gives
        // "920002粉丝勋章".
        assertEquals(bid + "粉丝勋章", medal.getText().toString());
        // the popup marks the reader's popup queue busy: closed, the queue is free for other screens
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_metal_homepage_pop_window_close).performClick();
        // After the close tap, dismissLater is called and the main looper is drained, so any
        // posted queue work runs before the test ends.
        PopupQueueManager.getInstance().dismissLater();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A comic club's 总排名 opens the comment square's heat ranking on its comics channel (4), its total list (0). */
    @Test
    public void theTotalRankOpensTheHeatRankingOfTheClubsChannel() throws Exception {
        StubServer.start();
        Activity from = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        // This jump passes 9 as the third argument, where the other tests pass 0. The expected
        // rank channel below is 4, not 0.
        JumpUtil.goFansTask(from, 100001L, 9, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
        NativeBookstoreFansClubActivity screen = Robolectric.buildActivity(NativeBookstoreFansClubActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        NativeFragmentOfFansTask tasks = (NativeFragmentOfFansTask) screen.getPageFragment();
        // The fanshonor card carries the "总排名" label, so the search waits for that card.
        waitFor(() -> hasCard(tasks, "fanshonor"));
        ListView list = screen.findViewById(R.id.list_layout);
        View rank = null;
        // The search stops at the first row whose label reads "总排名". Rows without the label view
        // leave rank as null.
        for (int i = 0; rank == null && i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.fans_card_label);
            rank = label != null && "总排名".equals(label.getText().toString()) ? label : null;
        }
        rank.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.qq.reader.activity.CommentSquareActivityRankActivity", opened.getComponent().getClassName());
        // Defaults are given that differ from the expected values where possible. The type check
        // uses -1, so a missing extra cannot pass as 0.
        assertEquals(4, opened.getIntExtra("URL_BUILD_PERE_RANK_FAVOR", 0));
        assertEquals(0, opened.getIntExtra("URL_BUILD_PERE_RANK_TYPE", -1));
    }

    /** Whether the screen's list shows a card of the type. */
    private static boolean hasCard(NativeFragmentOfFansTask tasks, String type) {
        // A fragment with no view yet, a list with no adapter, or an empty list all give false, so
        // the method can be polled from the moment the screen is built.
        ListView list = tasks.getView() == null ? null : (ListView) tasks.getView().findViewById(R.id.list_layout);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            // getItemAtPosition counts header positions too, and items that are not BaseCard are
            // skipped.
            Object item = list.getItemAtPosition(i);
            if (item instanceof BaseCard && type.equals(((BaseCard) item).getType())) {
                return true;
            }
        }
        return false;
    }
}
