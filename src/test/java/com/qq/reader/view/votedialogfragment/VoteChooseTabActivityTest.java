/*
 * Tests VoteChooseTabActivity against StubServer. setUp starts the server, makes sure user 2146
 * exists, and signs in as that user. open builds the screen for a book id and vote type, takes the
 * view of the tab fragment of the given class, and waits until that tab shows a rest count and
 * every tab shows its rank. The tests then click vote options and check the server's data, the
 * signed-in user's stored tickets, and the dialogs shown, which shown finds by a view id they
 * hold.
 */
package com.qq.reader.view.votedialogfragment;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The vote screen against the vote server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoteChooseTabActivityTest {
    private StubServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        user = server.data().user("2146");
        // User 2146 is inserted only when the server has none, so a repeated setUp adds no
        // duplicate.
        if (user == null) {
            user = server.data().insert("users", new JSONObject().put("uid", "2146").put("nick", "投票人"));
        }
        signIn("2146");
    }

    /** Opens the screen at the tab of type and returns that tab's view once its info is in. */
    private View open(int type, Class<? extends Fragment> tab) throws Exception {
        // Book 100001 is the default. The recommend test later reads that book from the server
        // data, so it must exist there.
        return open(100001L, type, tab);
    }

    private View open(long bid, int type, Class<? extends Fragment> tab) throws Exception {
        Intent intent = new Intent().putExtra("bid", bid).putExtra("type", type);
        // visible() shows the window, so the tabs' RecyclerViews lay out rows that clicks can
        // reach.
        VoteChooseTabActivity screen = Robolectric.buildActivity(VoteChooseTabActivity.class, intent).setup().visible().get();
        View view = null;
        // If several fragments match the class, the last one in the manager's list is kept.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                view = f.getView();
            }
        }
        // The rest count is empty until the tab's info arrives, so non-empty text marks the tab as
        // loaded.
        TextView rest = view.findViewById(R.id.tv_count_ticket_rest);
        waitFor(() -> rest.getText().length() > 0);
        // each tab asks for the info and stores the user's tickets from it: the screen is in once every tab shows its rank
        waitFor("every tab's rank", () -> screen.getSupportFragmentManager().getFragments().stream()
                .allMatch(f -> ((TextView) f.getView().findViewById(R.id.tv_ticket_rank)).getText().length() > 0));
        return view;
    }

    @Test
    public void aRecommendTicketVoteLowersTheFreeCount() throws Exception {
        // The tickets are set in the server data before the screen asks for them, so the tab shows
        // 3张.
        user.put("recTicket", 3);
        View tab = open(1, VoteRecommendFragment.class);
        assertEquals("3张", ((TextView) tab.findViewById(R.id.tv_count_ticket_rest)).getText().toString());

        RecyclerView options = tab.findViewById(R.id.recyclerview_vote_detail);
        // Clicking the first option votes one recommend ticket.
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_layout_recycleritem_tickets).performClick();
        // The vote must lower both the server's count and the signed-in user's stored count, from
        // 3 to 2.
        waitFor(() -> user.optInt("recTicket") == 2
                && LoginManager.getLoginUser().getRecommendTicket(ReaderApplication.getApplicationImp()) == 2);
        // The book gains the one ticket: its recTickets reads 1.
        assertEquals(1, server.data().book(100001L).optInt("recTickets"));
    }

    @Test
    public void aPointsTierRefusedOffersATopUpAndPaidShowsTheThanks() throws Exception {
        // The guid 2025 matches the user inserted next. The test later reads that user's balance,
        // so the votes are charged to 2025.
        LoginPrefs.setYwGuid(ReaderApplication.getApplicationImp(), "2025");
        // This user has no tickets and no balance, so the first points vote cannot be paid.
        JSONObject reader = server.data().insert("users", new JSONObject().put("uid", "2025").put("nick", "投票人")
                .put("monthTicket", 0).put("recTicket", 0).put("balance", 0));
        server.data().insert("books", new JSONObject().put("bid", 920005L).put("title", "投票之书").put("author", "某人")
                .put("finished", 1).put("chapters", new JSONArray()));
        // Type 2 opens the month tab for book 920005.
        View tab = open(920005L, 2, VoteMonthFragment.class);
        RecyclerView options = tab.findViewById(R.id.recyclerview_vote_detail);
        // Rows may be laid out after the info arrives, so the test waits for row 0 to exist.
        waitFor(() -> options.findViewHolderForAdapterPosition(0) != null);
        // Picking the first points tier and submitting with a zero balance brings up a dialog
        // holding tv_user_balance, the top-up offer.
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_icon_recycleritem_points).performClick();
        tab.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shown(R.id.tv_user_balance) != null);
        Dialog topUp = shown(R.id.tv_user_balance);
        // The top-up dialog names the book in 《》, taken from the inserted book's title.
        assertEquals("《投票之书》", ((TextView) topUp.findViewById(R.id.tv_bookname)).getText().toString());
        topUp.dismiss();

        // The balance is raised straight in the server data. The same tier is then picked again
        // and submitted.
        reader.put("balance", 30000);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_icon_recycleritem_points).performClick();
        tab.findViewById(R.id.tv_submit).performClick();
        // A dialog holding btn_close is the thanks shown after a paid vote.
        waitFor(() -> shown(R.id.btn_close) != null);
        // The tier costs 10000: the balance falls from 30000 to 20000.
        assertEquals(20000, reader.optInt("balance"));
        // the tier "赠投1月票" gives the book one month ticket
        assertEquals(1, server.data().book(920005L).optInt("monthTickets"));
    }

    /** The shown dialog that holds a view of this id. */
    private static Dialog shown(int id) {
        // Returns the first match in shown order, or null. Dismissed dialogs stay in the shown
        // list, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
