/*
 * Exercises native pages against one StubServer kept in a static field for every test.
 * openMonthArea builds the month area and waits until its first tab has cards. tapVipTab lays out
 * the VIP zone card and taps one of its tabs, and banner, giftState and vipState read a card's
 * text for waitFor to poll. Tests seed or edit rows in server.data(), click through the rendered
 * views, then check both the screen and the server's rows or recorded requests. A page opened
 * later reflects the server's state at that moment, which is how a purchase or claim made in one
 * activity is checked in another.
 */
package com.qq.reader.module.bookstore.qnative;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qq.reader.SignIn;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeVIPPrivilegeCard;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.activity.NativeRankDecoActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookHorizontalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthArea3BookVerticalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaAudioBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaBookPackCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaComicBookCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaTopicCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaUserInfoAndBannerCard;
import com.qq.reader.module.bookstore.qnative.card.impl.OpenVIPObtainGiftCard;
import com.qq.reader.module.bookstore.qnative.card.impl.VIPEnjoyZoneCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMonthArea;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.plugin.deco.DecoItem;
import com.qq.reader.stubserver.StubRequest;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Native pages loaded from the backend stand-in: the month area's page becomes its cards, a
 * non-VIP buys the month on the VIP page and then claims the daily gift, the server's VIP state
 * is heard at a sign-in and from the VIP page, the pendant picker sets a pendant, and a failed
 * load shows the failure view.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePageTest {
    /**
     * Shared by every test, so rows one test inserts stay visible to later ones unless deleted.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /**
     * Null until the activity has a current fragment.
     */
    private static NativePageFragmentForMonthArea firstTab(NativeMonthAreaActivity activity) {
        return (NativePageFragmentForMonthArea) activity.getCurrentFragment();
    }

    private static NativeMonthAreaActivity openMonthArea() throws InterruptedException {
        ActivityController<NativeMonthAreaActivity> controller =
                Robolectric.buildActivity(NativeMonthAreaActivity.class, new Intent()).setup();
        final NativeMonthAreaActivity activity = controller.get();
        // Ready only when the page has data and the list view shows at least one row, not merely
        // when the fragment exists.
        waitFor("the month area's cards", () -> firstTab(activity) != null && firstTab(activity).mHoldPage != null
                && firstTab(activity).mHoldPage.hasData() && firstTab(activity).getListView().getCount() > 0);
        return activity;
    }

    /**
     * Checks both the request the first tab sends and the cards built from the answer.
     */
    @Test
    public void monthAreaPageBecomesItsCardsInOrder() throws Exception {
        NativeMonthAreaActivity activity = openMonthArea();
        NativePage page = firstTab(activity).mHoldPage;
        boolean askedBoys = false;
        // Scans every recorded request for the month area's index sent with prefer=1.
        for (StubRequest request : server.requests()) {
            askedBoys |= request.path.equals("/monthArea/index") && "1".equals(request.param("prefer"));
        }
        assertTrue("the boys' tab did not ask for its page", askedBoys);

        // The nine card classes in the order the page must build them; index 0 is the banner and
        // index 1 the gift card, which banner and giftState read by index.
        List<Class<?>> expected = Arrays.asList(MonthAreaUserInfoAndBannerCard.class, OpenVIPObtainGiftCard.class,
                MonthArea3BookVerticalCard.class, MonthArea3BookHorizontalCard.class, VIPEnjoyZoneCard.class,
                MonthAreaBookPackCard.class, MonthAreaTopicCard.class, MonthAreaComicBookCard.class,
                MonthAreaAudioBookCard.class);
        List<BaseCard> cards = page.getCardList();
        // Same size and same class at each index, so a missing card or a reordered one both fail.
        assertEquals(expected.size(), cards.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), cards.get(i).getClass());
        }
        // One list row per card.
        assertEquals(cards.size(), firstTab(activity).getListView().getAdapter().getCount());
        // the first book card shows the stand-in's books
        View vertical = cards.get(2).getRootView();
        assertNotNull("the book card was not drawn", vertical);
        TextView title = (TextView) vertical.findViewById(com.ixlefen.fangtang.R.id.concept_title);
        assertTrue(Arrays.asList("山河旧梦", "星海归途", "竹林茶话").contains(title.getText().toString()));
    }

    /** The VIP zone's card as drawn in the list, after a tap on its tab of that title; its root view. */
    private static View tapVipTab(NativeMonthAreaActivity activity, String title) {
        android.widget.ListView list = firstTab(activity).getListView();
        View zone = null;
        // Walks the adapter until the first VIPEnjoyZoneCard row, so the card must be present in
        // the list.
        for (int i = 0; zone == null; i++) {
            if (list.getAdapter().getItem(i) instanceof VIPEnjoyZoneCard) {
                zone = list.getAdapter().getView(i, null, list);
            }
        }
        // An exact 1080-pixel width and an unbounded height, followed by a layout, give the row a
        // size before its tabs are read.
        zone.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        zone.layout(0, 0, 1080, zone.getMeasuredHeight());
        android.view.ViewGroup tabs = (android.view.ViewGroup) zone.findViewById(com.ixlefen.fangtang.R.id.rl_horizontal_list);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView name = (TextView) tabs.getChildAt(i).findViewById(com.ixlefen.fangtang.R.id.tv_privilege_type);
            // Exact text match, unlike the prefix match used for book-list chips.
            if (title.equals(name.getText().toString())) {
                tabs.getChildAt(i).performClick();
                // Idles the main looper so work posted by the click runs before the view is
                // returned.
                shadowOf(Looper.getMainLooper()).idle();
                // Returns the same row view, so callers read the tapped tab's content from it.
                return zone;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void theVipZonesAudioTabListsItsBooks() throws Exception {
        View audio = tapVipTab(openMonthArea(), "有声8折").findViewById(com.ixlefen.fangtang.R.id.book_view0);
        assertEquals(View.VISIBLE, audio.getVisibility());
        // find with an always-true predicate returns every book; the first one's title is expected
        // in the first audio slot.
        assertEquals(server.data().find("books", b -> true).get(0).optString("title"),
                ((TextView) audio.findViewById(com.ixlefen.fangtang.R.id.book_name)).getText().toString());
    }

    /**
     * A non-VIP's 免费领 opens the VIP page; the month opened there (with a balance) makes the user
     * a VIP whom the month area shows as one and who claims a limit-free book once, one that has no
     * chapter yet too.
     */
    @Test
    public void aVipOpenedOnTheVipPageClaimsTheLimitFreeBookOnce() throws Exception {
        signIn("2153");
        // A balance of 1600 covers the month; 100 remains after the purchase, so the month costs
        // 1500.
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2153").put("balance", 1600));
        // No chapters and limitFreeDays 3, which puts the book among the limit-free books.
        JSONObject book = server.data().insert("books", new JSONObject().put("bid", 100097L).put("title", "未写之书")
                .put("author", "林川").put("intro", "").put("chapters", new org.json.JSONArray()).put("limitFreeDays", 3));
        // Position of the new book among the limit-free books; 0 picks the first slot below, and
        // any other value picks the second.
        int at = server.data().find("books", b -> b.optInt("limitFreeDays") > 0).indexOf(book);
        try {
            NativeMonthAreaActivity activity = openMonthArea();
            // The user is not yet a VIP here, so 免费领 on the first slot opens the VIP page instead
            // of claiming.
            tapVipTab(activity, "限时免费").findViewById(com.ixlefen.fangtang.R.id.ll_pay_month_limit_free0)
                    .findViewById(com.ixlefen.fangtang.R.id.tv_buy).performClick();
            NativeBookStoreTwoLevelActivity vipPage = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ShownCards.of(vipPage, 2).get(0).getRootView().findViewById(com.ixlefen.fangtang.R.id.charge_vip_open).performClick();
            // The state line changes only after the server has sold the month.
            waitFor("the VIP's end", () -> vipState(vipPage).startsWith("包月会员，有效期至"));
            assertEquals(100, user.optInt("balance"));

            NativeMonthAreaActivity again = openMonthArea();
            // In the reopened area, the banner button reads 续费 only when the server reports a VIP.
            waitFor("the VIP's renewal button", () -> {
                View root = firstTab(again).mHoldPage.getCardList().get(0).getRootView();
                return root != null && "续费".equals(((TextView) root.findViewById(com.ixlefen.fangtang.R.id.tv_full_width_button))
                        .getText().toString());
            });
            View limitFree = tapVipTab(again, "限时免费").findViewById(at == 0 ? com.ixlefen.fangtang.R.id.ll_pay_month_limit_free0
                    : com.ixlefen.fangtang.R.id.ll_pay_month_limit_free1);
            assertEquals("未写之书", ((TextView) limitFree.findViewById(com.ixlefen.fangtang.R.id.tv_book_name)).getText().toString());
            final TextView claim = (TextView) limitFree.findViewById(com.ixlefen.fangtang.R.id.tv_buy);
            assertEquals("免费领", claim.getText().toString());
            claim.performClick();
            // The claim goes to the server; the text is polled until it switches.
            waitFor("the claim", () -> "已领取".equals(claim.getText().toString()));
            assertEquals("领取成功，已加入书架", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // After the claim the button is disabled, and the server holds exactly one claim row
            // for uid 2153, so the book was claimed once.
            assertTrue(!claim.isEnabled());
            assertEquals(1, server.data().find("limitFreeClaims", c -> "2153".equals(c.optString("uid"))).size());
        } finally {
            // Deletes the book even on failure; the user row stays.
            server.data().delete("books", "bid", 100097L);
        }
    }

    /** Signed out, the VIP page's 开通包月 opens the login screen. */
    @Test
    public void signedOutTheVipPagesOpenOpensTheLoginScreen() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(from, "uniteqqreader://nativepage/vip/open"));
        NativeBookStoreTwoLevelActivity vipPage = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ShownCards.of(vipPage, 2).get(0).getRootView().findViewById(com.ixlefen.fangtang.R.id.charge_vip_open).performClick();
        // With no one signed in, the open button starts the login screen for a result instead of
        // buying.
        Intent login = shadowOf(vipPage).getNextStartedActivityForResult().intent;
        assertEquals(com.ixlefen.ywlogin.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The month area's banner as it shows now: its VIP line and its button (null before it shows). */
    private static String banner(NativeMonthAreaActivity activity) {
        // Null when the banner card has not been drawn; otherwise the VIP line and the button text
        // joined by a space, for example 开通包月，尊享特权 开通.
        View root = firstTab(activity).mHoldPage.getCardList().get(0).getRootView();
        return root == null ? null : ((TextView) root.findViewById(com.ixlefen.fangtang.R.id.tv_book_vip_info)).getText()
                + " " + ((TextView) root.findViewById(com.ixlefen.fangtang.R.id.tv_full_width_button)).getText();
    }

    /**
     * A VIP whom the server holds, signed out, taps the VIP zone's 免费领 and signs in on the login
     * screen: the book is claimed, and the month area offers the renewal with the VIP's end day.
     */
    @Test
    public void aServersVipSigningInFromTheFreeClaimClaimsAndTheMonthAreaShowsTheEnd() throws Exception {
        signIn(null);
        // Forty days in milliseconds: 40 × 86,400,000 = 3,456,000,000, which is beyond int range,
        // so the L on 86_400_000L keeps the product a long.
        long end = System.currentTimeMillis() + 40 * 86_400_000L;
        server.data().insert("users", new JSONObject().put("uid", "2431").put("vipEnd", end));
        // The accounts row lets the login screen sign in as reader2431 with ywGuid 2431, which
        // matches the users row.
        server.data().insert("accounts", new JSONObject().put("ywGuid", "2431").put("username", "reader2431")
                .put("password", "pw2431").put("phone", "13800002431"));
        NativeMonthAreaActivity activity = openMonthArea();
        tapVipTab(activity, "限时免费").findViewById(com.ixlefen.fangtang.R.id.ll_pay_month_limit_free0)
                .findViewById(com.ixlefen.fangtang.R.id.tv_buy).performClick();
        // Completes the login that the 免费领 tap started for a result.
        SignIn.onTheLoginScreen(activity, shadowOf(activity).getNextStartedActivityForResult().intent,
                "reader2431", "pw2431");
        // The claim completes after the login with no second tap.
        waitFor("the claim", () -> "领取成功，已加入书架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.data().find("limitFreeClaims", c -> "2431".equals(c.optString("uid"))).size());

        NativeMonthAreaActivity again = openMonthArea();
        // The banner must show the end day as TimeFormatUtils formats it, then the renewal button.
        String shown = com.qq.reader.common.utils.TimeFormatUtils.formatDate(end) + "到期 续费";
        waitFor("the VIP's end and renewal", () -> shown.equals(banner(again)));
    }

    /** A VIP whose end has passed is no VIP once the VIP page has answered: the month area offers the open. */
    @Test
    public void aVipWhoseEndPassedIsNoVipAfterTheVipPagesAnswer() throws Exception {
        signIn("2432");
        // A vipEnd one day ahead makes the user a current VIP.
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2432")
                .put("vipEnd", System.currentTimeMillis() + 86_400_000L));
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(from, "uniteqqreader://nativepage/vip/open"));
        Intent vipOpen = shadowOf(from).getNextStartedActivity();
        NativeBookStoreTwoLevelActivity vipPage = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, vipOpen).setup().get();
        waitFor("the VIP's end", () -> vipState(vipPage).startsWith("包月会员，有效期至"));
        NativeMonthAreaActivity activity = openMonthArea();
        waitFor("the VIP's renewal", () -> banner(activity) != null && banner(activity).endsWith("续费"));

        // Holds the data object's monitor while changing the row, so the change does not
        // interleave with other code synchronized on that object.
        synchronized (server.data()) {
            user.put("vipEnd", System.currentTimeMillis() - 86_400_000L);
        }
        // Reuses the same intent, so the new VIP page asks the server again and sees the passed
        // end.
        NativeBookStoreTwoLevelActivity again = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, vipOpen).setup().get();
        waitFor("the ended VIP's state", () -> "你还不是包月会员".equals(vipState(again)));
        NativeMonthAreaActivity after = openMonthArea();
        // After the VIP page's answer, the month area treats the user as a non-VIP and shows the
        // open line and button.
        waitFor("the open", () -> "开通包月，尊享特权 开通".equals(banner(after)));
    }

    /** The state line of the month area's gift card as the page shows it now (null before it shows). */
    private static String giftState(NativeMonthAreaActivity activity) {
        // Card index 1 is the gift card; returns null until it has been drawn.
        View root = firstTab(activity).mHoldPage.getCardList().get(1).getRootView();
        return root == null ? null : ((TextView) root.findViewById(com.ixlefen.fangtang.R.id.tv_obtain_state)).getText().toString();
    }

    /** The month-VIP page's state line, once the page shows it. */
    private static String vipState(NativeBookStoreTwoLevelActivity vipPage) {
        // The InterruptedException from ShownCards.of is rethrown as an AssertionError, so this
        // helper declares no checked exception and can be called inside waitFor lambdas.
        try {
            View card = ShownCards.of(vipPage, 2).get(0).getRootView();
            return ((TextView) card.findViewById(com.ixlefen.fangtang.R.id.charge_vip_state)).getText().toString();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNonVipOpensTheMonthOnTheVipPageAndThenClaimsTheDailyGift() throws Exception {
        signIn("2151");
        // No balance and no tickets, so the first purchase is refused and the gift's tickets are
        // counted from zero.
        JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2151").put("recTicket", 0).put("balance", 0));
        NativeMonthAreaActivity activity = openMonthArea();
        // the page's kept copy (an earlier VIP's) may show first; the server's answer then replaces the cards
        waitFor("the non-VIP's gift card", () -> "去开通".equals(giftState(activity)));
        // Read only after the wait, since the cards may be replaced until then.
        OpenVIPObtainGiftCard gift = (OpenVIPObtainGiftCard) firstTab(activity).mHoldPage.getCardList().get(1);

        // 去开通 opens the VIP page; the stand-in refuses the month at balance 0
        gift.getRootView().findViewById(com.ixlefen.fangtang.R.id.rl_open_vip_obtain_gift).performClick();
        NativeBookStoreTwoLevelActivity vipPage = Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        List<BaseCard> cards = ShownCards.of(vipPage, 2);
        // Card 1 of the VIP page is the privilege card.
        assertEquals(MonthlyChargeVIPPrivilegeCard.class, cards.get(1).getClass());
        assertEquals("你还不是包月会员", vipState(vipPage));
        cards.get(0).getRootView().findViewById(com.ixlefen.fangtang.R.id.charge_vip_open).performClick();
        waitFor("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // optLong returns 0 while vipEnd is absent, so 0 shows that the refusal left the user
        // without an end.
        assertEquals(0, user.optLong("vipEnd"));

        // with a balance the month is bought and the page shows its end
        synchronized (server.data()) {
            // 1600 covers the month, which costs 1500.
            user.put("balance", 1600);
        }
        // The same open button is tapped again; no new page is needed.
        cards.get(0).getRootView().findViewById(com.ixlefen.fangtang.R.id.charge_vip_open).performClick();
        waitFor("the VIP's end", () -> vipState(vipPage).startsWith("包月会员，有效期至"));
        assertEquals(100, user.optInt("balance"));
        // vipEnd now lies in the future.
        assertTrue(user.optLong("vipEnd") > System.currentTimeMillis());

        // the month area, opened again, gives the daily gift to the VIP
        NativeMonthAreaActivity again = openMonthArea();
        // the page's kept copy may show first; the server's answer then replaces the cards
        waitFor("the VIP's gift card", () -> "领取".equals(giftState(again)));
        gift = (OpenVIPObtainGiftCard) firstTab(again).mHoldPage.getCardList().get(1);
        // The state view is captured before the tap, so the wait polls the very view that changes.
        final TextView claim = (TextView) gift.getRootView().findViewById(com.ixlefen.fangtang.R.id.tv_obtain_state);
        gift.getRootView().findViewById(com.ixlefen.fangtang.R.id.rl_open_vip_obtain_gift).performClick();
        // Passes only after the server has received the gift request and the view reads 已领取.
        waitFor("the claim", () -> server.lastRequest("/common/privilege/getGift") != null
                && "已领取".equals(claim.getText().toString()));
        // recTicket went from 0 to 2.
        assertEquals(2, user.optInt("recTicket"));
    }

    @Test
    public void settingAnAvatarPendantReachesTheServerAndMarksItWorn() throws Exception {
        signIn("2152");
        final JSONObject user = server.data().insert("users", new JSONObject().put("uid", "2152"));
        // The intent asks for the avatar deco type.
        Intent intent = new Intent().putExtra(NativeRankDecoActivity.KEY_DECO_TYPE, NativeRankDecoActivity.DECO_AVATAR);
        final NativeRankDecoActivity activity = Robolectric.buildActivity(NativeRankDecoActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(com.ixlefen.fangtang.R.id.gridview_deco_list);
        // The grid is ready once its adapter holds both pendants.
        waitFor("the pendants", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // the pendants' tab (the next tab's backgrounds load beside it)
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/user/deco/list")
                && "201".equals(r.param("dressType"))));

        // Selects the second pendant; idling the main looper runs the posted selection work before
        // the confirm tap.
        grid.getAdapter().getView(1, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView confirm = (TextView) activity.findViewById(com.ixlefen.fangtang.R.id.tv_confirm);
        confirm.performClick();
        // The user row's dress201 field must hold 20102, and the grid must mark the second item
        // worn with status 1.
        waitFor("the pendant to be worn", () -> user.optInt("dress201") == 20102
                && ((DecoItem) grid.getAdapter().getItem(1)).status == 1);
        // The first pendant stays unworn.
        assertEquals(0, ((DecoItem) grid.getAdapter().getItem(0)).status);
        // The dressOn request carried isUsing=1.
        assertEquals("1", server.lastRequest("/user/deco/dressOn").param("isUsing"));
    }

    @Test
    public void discountUrlOpensThePageOfTheDiscountedBooks() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The discount URL must be handled and must start an activity.
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(from, "uniteqqreader://nativepage/discount/bookList"));
        Intent started = shadowOf(from).getNextStartedActivity();
        final NativeBookStoreTwoLevelActivity activity =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, started).setup().get();
        final android.widget.ListView list = (android.widget.ListView) activity.findViewById(com.ixlefen.fangtang.R.id.list_layout);
        waitFor("the discount card", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first row must be the discount book card.
        BaseCard card = (BaseCard) list.getAdapter().getItem(0);
        assertEquals(com.qq.reader.module.bookstore.qnative.card.impl.ListCard4DiscountBook.class, card.getClass());
        // the stand-in discounts two of its three books
        assertEquals(2, ((android.view.ViewGroup) card.getRootView()).getChildCount());
    }

    @Test
    public void failedLoadShowsTheFailureView() throws Exception {
        Intent intent = new Intent();
        // Opens the discount page type directly, with a URL for which the server has no list.
        intent.putExtra(BookClubJump.KEY_JUMP_PAGENAME, NativePageFactory.PAGE_DISCOUNT_BOOK);
        intent.putExtra(BookClubJump.KEY_URL, "discount/noSuchList");
        final NativeBookStoreTwoLevelActivity activity =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get();
        final View failed = activity.findViewById(com.ixlefen.fangtang.R.id.loading_failed_layout);
        waitFor("the failure view", () -> failed.getVisibility() == View.VISIBLE);
        // The path /discount/noSuchList in the recorded requests shows the page actually asked the
        // server.
        assertNotNull(server.lastRequest("/discount/noSuchList"));
        // The loading layout is hidden once the failure view shows.
        assertEquals(View.GONE, activity.findViewById(com.ixlefen.fangtang.R.id.loading_layout).getVisibility());
    }
}
