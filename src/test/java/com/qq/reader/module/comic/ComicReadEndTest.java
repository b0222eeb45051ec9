/*
 * Opens the comic read-end screen through JumpUtil.openComicReadEnd, the same call the reader
 * makes, then builds NativeComicReadEndActivity from the intent it started. After the list has at
 * least two rows, the test checks the screen title, the header row's serial status text and the
 * first recommended comic's title and episode.
 */
package com.qq.reader.module.comic;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.comic.activity.NativeComicReadEndActivity;
import com.qq.reader.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comic read-end screen, opened as the comic reader opens it, loads from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComicReadEndTest {
    @Test
    public void showsTheComicsStatusAndTheComicsRecommendedAfterIt() throws Exception {
        // The server is started before the jump, so the screen's load has something to answer it.
        StubServer.start();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the screen for comic "200001" and expects true.
        assertTrue(JumpUtil.openComicReadEnd(reader, "200001", "山海小志", 1, null));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        NativeComicReadEndActivity screen = Robolectric.buildActivity(NativeComicReadEndActivity.class, intent)
                .setup().get();
        ListView list = screen.findViewById(R.id.detail_list);
        // Two rows are needed: the status header at position 0 and the first recommended comic at
        // position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals("山海小志", ((TextView) screen.findViewById(R.id.profile_header_title)).getText().toString());
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build each row afresh from its data.
        View head = adapter.getView(0, null, list);
        assertEquals("连载中，下一话即将更新", ((TextView) head.findViewById(R.id.tv_header_text)).getText().toString());
        View book = adapter.getView(1, null, list);
        assertEquals("云端来信", ((TextView) book.findViewById(R.id.concept_title)).getText().toString());
        assertEquals("第12话", ((TextView) book.findViewById(R.id.concept_order)).getText().toString());
        // The list stays visible after loading, with no empty or error state in its place.
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
