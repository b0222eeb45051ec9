/*
 * Opens UserCenterGrowLevelActivity as user 1001 and waits until its content shows. It then checks
 * the level, point count, gap and privilege pagers the screen displays from the server's growlevel
 * reply. Before the screen opens, a vipEnd one day ahead is put on the user row, and it is removed
 * at the end so later tests see the user without it.
 */
package com.qq.reader.module.usercenter;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.usercenter.activity.UserCenterGrowLevelActivity;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The grow-level screen shows the level the server works out from the user's points. */
@RunWith(RobolectricTestRunner.class)
public class GrowLevelTest {
    @Test
    public void theScreenShowsTheServersLevelAndOpensAtItsPrivileges() throws Exception {
        StubServer server = StubServer.start();
        signIn("1001");
        // a VIP month that still runs (taken back at the end)
        org.json.JSONObject user = server.data().user("1001").put("vipEnd", System.currentTimeMillis() + 86_400_000L);
        ActivityController<UserCenterGrowLevelActivity> screen =
                Robolectric.buildActivity(UserCenterGrowLevelActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        // conntent_rl becomes visible only after the growlevel reply has been applied.
        waitFor(() -> root.findViewById(R.id.conntent_rl).getVisibility() == View.VISIBLE);
        // The request names the signed-in user in its userId parameter.
        assertEquals("1001", server.lastRequest("/usercenter/growlevel").param("userId"));
        // 1234 points: 12 stars, so level 3 with 2 stars, 66 points to the next star
        assertEquals("三阶二星", ((TextView) root.findViewById(R.id.user_grade_detail)).getText().toString());
        assertEquals("1234", ((TextView) root.findViewById(R.id.user_grade_count)).getText().toString());
        // 66 is the gap from 1234 to the next star, at 1300 points.
        assertEquals("66", ((TextView) root.findViewById(R.id.user_grade_gap_count)).getText().toString());
        ViewPager privileges = root.findViewById(R.id.user_grade_vp_body);
        // Six privilege pages; here the body pager sits one position below the title pager, so
        // they are checked separately.
        assertEquals(6, privileges.getAdapter().getCount());
        assertEquals(2, privileges.getCurrentItem());
        assertEquals(3, ((ViewPager) root.findViewById(R.id.user_grade_vp_title)).getCurrentItem());
        // Because the VIP month is still running, the title offers renewal.
        assertEquals("续费包月VIP", ((TextView) root.findViewById(R.id.user_grade_month_title)).getText().toString());
        // Removes the field from the user row that was put there above.
        user.remove("vipEnd");
        screen.pause().stop().destroy();
    }
}
