/*
 * Opens "my comic coupons" through its qurl. URLCenter on a plain host activity starts an intent,
 * and that intent is used to build NativeBookStoreTwoLevelActivity. The test waits for six card
 * rows, checks the card classes in order, then clicks the first package button on the rookie card.
 * It then waits for both the collect request and reloaded page data in which the package's
 * btnStatus is 2. rookieStatus reads that status straight from the page's JSON, so it always
 * reflects the latest load.
 */
package com.qq.reader.module.comic;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.comic.card.ComicCouponBoutiqueCard;
import com.qq.reader.module.comic.card.ComicCouponCard;
import com.qq.reader.module.comic.card.ComicCouponEntranceCard;
import com.qq.reader.module.comic.card.ComicCouponGoodBookCard;
import com.qq.reader.module.comic.card.ComicCouponHeaderCard;
import com.qq.reader.module.comic.fragment.NativeFragmentOfComicCoupon;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "My comic coupons", opened by its qurl, loads its cards from the backend stand-in and collects a package. */
@RunWith(RobolectricTestRunner.class)
public class ComicCouponTest {
    private static int rookieStatus(NativeFragmentOfComicCoupon fragment) {
        // Each opt call returns null when a key or index is absent, so a page without a rookie
        // packageList ends in NullPointerException instead of returning a status.
        return fragment.mHoldPage.getJsonData().optJSONObject("rookie").optJSONArray("packageList")
                .optJSONObject(0).optInt("btnStatus");
    }

    @Test
    public void theCouponScreenShowsItsCardsAndACollectedPackageIsDoneAfterTheReload() throws Exception {
        StubServer server = StubServer.start();
        // the entrance shows the ad put at its position
        server.data().insert("ads", new JSONObject().put("positionId", "comicCouponEntrance").put("title", "5|张漫画券")
                .put("value", "uniteqqreader://nativepage/comic/detail?cid=200001"));
        // The user signs in before the screen opens, so its coupon and collect requests are made
        // for uid 1001.
        signIn("1001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(host, "uniteqqreader://nativepage/comic/coupon"));
        // This is the intent the qurl produced; the screen is built from it rather than from a
        // hand-made intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<NativeBookStoreTwoLevelActivity> screen =
                Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup();
        final NativeFragmentOfComicCoupon fragment = (NativeFragmentOfComicCoupon) screen.get().getPageFragment();
        ListView list = fragment.getView().findViewById(R.id.list_layout);
        // Header and footer rows are subtracted, so six is the number of card rows, matching the
        // six card classes asserted below.
        waitFor(() -> list.getAdapter() != null
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 6);

        List<Class<?>> kinds = new ArrayList<>();
        for (BaseCard card : fragment.mHoldPage.getCardList()) {
            kinds.add(card.getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(ComicCouponHeaderCard.class, ComicCouponCard.class, ComicCouponCard.class,
                ComicCouponEntranceCard.class, ComicCouponGoodBookCard.class, ComicCouponBoutiqueCard.class), kinds);
        // Before collecting, the first rookie package's btnStatus is 1.
        assertEquals(1, rookieStatus(fragment));

        // the rookie card's first package is collected with its button; the list reloads and shows it done
        View rookie = list.getAdapter().getView(1, null, list);
        View item = ((ViewGroup) rookie.findViewById(R.id.coupon_container)).getChildAt(0);
        item.findViewById(R.id.task_btn).performClick();
        // Both conditions must hold: the collect request was received and the reloaded JSON shows
        // status 2.
        waitFor(() -> server.lastRequest("/comic/coupon/collect") != null && rookieStatus(fragment) == 2);
        // The package collected is the one with pid "r1", the first in the list.
        assertEquals("r1", server.lastRequest("/comic/coupon/collect").param("pid"));
        // The activity is taken through pause, stop and destroy, so its lifecycle is ended before
        // the test finishes.
        screen.pause().stop().destroy();
    }
}
