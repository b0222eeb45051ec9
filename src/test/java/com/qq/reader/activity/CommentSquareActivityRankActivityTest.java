package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment-square heat ranking against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentSquareActivityRankActivityTest {

    @Test
    public void theRankingShowsItsFourTabsAndTheLoadedTabsFilter() throws Exception {
        StubServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpUtil.openCommentSquareRank(host, 1, 0, null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommentSquareActivityRankActivity screen = Robolectric.buildActivity(CommentSquareActivityRankActivity.class, intent)
                .setup().visible().get();
        PagerSlidingTabStrip tabs = screen.findViewById(R.id.common_tab_tabs);
        String[] titles = {"男生", "女生", "出版", "漫画"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i)).getText().toString());
        }
        assertNull(tabs.getTabAt(titles.length));

        Button filter = screen.findViewById(R.id.profile_header_right_button);
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        assertEquals("总榜", filter.getText().toString());
    }
}
