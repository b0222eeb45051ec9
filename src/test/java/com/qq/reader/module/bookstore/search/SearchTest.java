/*
 * Exercises the search activity against the stub server's search data. It covers results for a
 * found word, suggestions while typing, the empty state for a miss, each kind's own page on a
 * miss, a role's direct card and a server notice dialog. Each test builds the activity with a
 * searchkey extra, then waits with loaded until the current tab's loading layout is gone before
 * reading cards or rows. Tests that change the server's data or routes put them back in a finally
 * block, so later tests get the usual answers.
 */
package com.qq.reader.module.bookstore.search;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.activity.ReaderScreen;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.stubserver.SearchHandler;
import com.qq.reader.stubserver.StubServer;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen: a word in the stand-in's data shows the matching books as result cards,
 * typing shows suggestions, and a word that matches nothing shows the empty state. A role's name
 * shows the role's direct-hit card, even when none of its books is left.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Reads the current fragment on every call, so after a tab switch or a new search it checks
     * the new tab. The loading layout must be exactly GONE; INVISIBLE does not count.
     */
    private static boolean loaded(NativeBookStoreSearchActivity activity) {
        NativePageFragmentForSearch tab = activity.getCurrentFragment();
        return tab != null && tab.getView() != null
                && tab.getView().findViewById(R.id.loading_layout).getVisibility() == View.GONE;
    }

    @Test
    public void wordInTheDataShowsItsBooksAndAMissShowsTheEmptyState() throws Exception {
        Intent intent = new Intent().putExtra("searchkey", "林川");
        NativeBookStoreSearchActivity activity =
                Robolectric.buildActivity(NativeBookStoreSearchActivity.class, intent).setup().get();
        waitFor("the results", () -> loaded(activity));

        NativePageFragmentForSearch tab = activity.getCurrentFragment();
        List<String> titles = new ArrayList<>();
        // Every card on a result page is cast to SearchBaseCard, so a card of another kind makes
        // the test throw.
        for (BaseCard card : tab.mHoldPage.getCardList()) {
            titles.add(((SearchBaseCard) card).getTitle());
        }
        // singletonList demands exactly one card, not merely one matching card.
        assertEquals(java.util.Collections.singletonList("山河旧梦"), titles);
        ListView list = (ListView) tab.getView().findViewById(R.id.list_layout);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("山河旧梦", ((TextView) row.findViewById(R.id.concept_title)).getText().toString());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.empty_view).getVisibility());

        // Typing shows the keyword row first, then the server's words for it.
        TextView box = (TextView) activity.findViewById(R.id.search_edit);
        // setText fires the box's text watchers, just as typing would.
        box.setText("山河");
        ListView suggestions = (ListView) activity.findViewById(R.id.search_suggest_list);
        // At least two rows are awaited: the keyword row at 0 and at least one word from the
        // server.
        waitFor("the suggestions", () -> suggestions.getAdapter().getCount() >= 2);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Position 1 is the first word from the server, since position 0 is the keyword row.
        assertEquals("山河旧梦", ((AbsSearchWords) suggestions.getAdapter().getItem(1)).getKeyWord());
        View first = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("搜索“山河”", ((TextView) first.findViewById(R.id.book_name_txt)).getText().toString());

        activity.startSearch("无此书名", "");
        waitFor("the second search", () -> loaded(activity));
        // The fragment is fetched again after the wait instead of reusing tab, because the current
        // fragment may have changed.
        NativePageFragmentForSearch missed = activity.getCurrentFragment();
        assertTrue(missed.mHoldPage.getCardList().isEmpty());
        assertEquals(View.VISIBLE, missed.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, missed.getView().findViewById(R.id.search_bottom_container).getVisibility());
    }

    /** A miss in the comic, audio or book-list tab offers that kind's own page: the comic store, the audio zone, the square. */
    @Test
    public void aMissInAKindsTabOpensThatKindsPage() throws Exception {
        NativeBookStoreSearchActivity activity = Robolectric.buildActivity(NativeBookStoreSearchActivity.class,
                new Intent().putExtra("searchkey", "无此书名")).setup().get();
        // The two arrays run in parallel: tab i must lead to page i, so for example i = 0 pairs
        // the comic tab with pn_comic_store.
        int[] tabs = {R.id.search_tab_comic, R.id.search_tab_listen, R.id.search_tab_booklist};
        String[] pages = {"pn_comic_store", "pn_audio_zone", "booklist_square"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            waitFor("the tab's results", () -> loaded(activity));
            View empty = activity.getCurrentFragment().getView().findViewById(R.id.empty_view);
            // The first Button found depth-first inside the empty view is taken as the offer to
            // open that kind's page.
            button(empty).performClick();
            assertEquals(pages[i], shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_JUMP_PAGENAME"));
        }
    }

    @Test
    public void aRoleWhoseBookIsGoneStillShowsItsDirectCard() throws Exception {
        // the role's book is not in the store, so its card comes with an empty book list
        StubServer.start().data().insert("roles", new JSONObject().put("name", "无书之人").put("bid", 109999L));
        // The role row is deleted in finally, so a failed check does not leave it in the data for
        // other tests.
        try {
            NativeBookStoreSearchActivity activity = Robolectric.buildActivity(NativeBookStoreSearchActivity.class,
                    new Intent().putExtra("searchkey", "无书之人")).setup().get();
            waitFor("the results", () -> loaded(activity));
            ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list_layout);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("角色“无书之人”出自", ((TextView) row.findViewById(R.id.search_direct_title)).getText().toString());
            // With no books in the card, its "more" view stays hidden.
            assertEquals(View.GONE, row.findViewById(R.id.more).getVisibility());
        } finally {
            StubServer.start().data().delete("roles", "name", "无书之人");
        }
    }

    /** The server's notice over a word's results: its button opens its page for the word searched. */
    @Test
    public void theNoticesButtonOpensItsPageForTheWord() throws Exception {
        StubServer server = StubServer.start();
        // The route answers every request with this fixed reply. It holds one book card and a
        // searchDialog whose qurl carries no search word.
        server.route("/search/result", r -> StubServer.ok().put("resultType", 0).put("pageCount", 1)
                .put("queryWord", "寻书提示").put("cardlist", new JSONArray().put(new JSONObject().put("type", "book")
                        .put("adid", 100473L).put("audioName", "寻书提示录").put("anchorName", "某人")
                        .put("qurl", "uniteqqreader://nativepage/book/detail?bid=100473")))
                .put("searchDialog", new JSONObject().put("title", "提示").put("content", "此书已下架，看看相关角色")
                        .put("buttonText", "去看看").put("qurl", "uniteqqreader://nativepage/search/roleDirect")));
        try {
            NativeBookStoreSearchActivity activity = Robolectric.buildActivity(NativeBookStoreSearchActivity.class,
                    new Intent().putExtra("searchkey", "寻书提示")).setup().get();
            // The latest dialog must be showing and hold the notice's content text, because an
            // unrelated dialog could also be the latest.
            waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ReaderScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "此书已下架，看看相关角色") != null);
            ReaderScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去看看").performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("search_role_direct", started.getStringExtra("KEY_JUMP_PAGENAME"));
            // The searched word arrives in the intent although the dialog's qurl did not hold it,
            // so the app must add it.
            assertEquals("寻书提示", started.getStringExtra("searchkey"));
        } finally {
            // SearchHandler is registered again on the same server, so later searches are answered
            // from the data instead of the fixed reply.
            new SearchHandler().register(server);
        }
    }

    /**
     * Searches depth-first in child order and returns the first Button it meets, or null when
     * there is none. For example, children [TextView, LinearLayout[Button]] give null for the
     * TextView, then the Button found inside the LinearLayout.
     */
    private static View button(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof Button ? view : null;
    }
}
