/*
 * Writes GBK text into temporary files and parses them into chapter marks. The first test saves
 * the file as a local book and parses it through MarkManager, whose listener flags completion. It
 * reads back the stored marks and checks they are not counted among the shelf's books. It then
 * hands them to CloudSyncHelper to map byte offsets to chapter and offset pairs and back, and
 * clears them. The second test calls the static parseFile on text without headings.
 */
package com.qq.reader.module.bookchapter;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/** The contents of a local text book: parsed from the file, kept, and used to place bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class MarkManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * GBK encoding matters because the mark offsets asserted below are counted in GBK bytes.
     */
    private File write(String text) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(Charset.forName("GBK")));
        }
        return f;
    }

    @Test
    public void parsesChapterHeadingsKeepsThemOffTheShelfAndPlacesOffsets() throws Exception {
        String intro = "前言文字\r\n";
        String ch1 = "第一章 开始\r\n正文一段。\r\n";
        File f = write(intro + ch1 + "第2章 结束\r\n正文二段。\r\n");
        MarkDao.getInstance().saveMark(new LocalMark("书", f.getPath(), f.length(), Mark.TYPE_LOCAL, false), true);
        boolean[] done = {false};
        MarkManager.getInstance().setListener(new MarkManager.MarkListener() {
            @Override
            public void onResult(int what, Mark mark) {
                done[0] = true;
            }
        });
        MarkManager.getInstance().parse(-1, f.getPath(), "书", false);
        // onResult sets the flag from the parser's side; waitFor polls it until parsing has
        // finished.
        waitFor("the parsed contents", () -> done[0]);

        Mark[] marks = MarkDao.getInstance().queryMarks(f.getPath());
        // Each Chinese character is 2 bytes in GBK. "前言文字\r\n" is 8 + 2 = 10 bytes, so start1 is
        // 10. The first chapter is 11 + 2 + 10 + 2 = 25 bytes, so start2 is 35.
        long start1 = intro.getBytes("GBK").length;
        long start2 = start1 + ch1.getBytes("GBK").length;
        assertEquals(2, marks.length);
        assertEquals("第一章 开始", marks[0].getDescriptionStr());
        // The second chapter starts where the first chapter's bytes end, at byte 35.
        assertEquals(start2, marks[1].getStartPoint());
        // the contents are no books of the shelf
        assertEquals(1, MarkDao.getInstance().getAllMarks().size());

        CloudSyncHelper sync = new CloudSyncHelper(null, null, 1);
        sync.setChapterMarks(marks);
        // Byte 38, three bytes past the start of chapter 2, maps to chapter 2 at offset 3.
        assertArrayEquals(new int[]{2, 3}, sync.getChapterOffsets(null, null, start2 + 3, false));
        // The reverse mapping turns chapter 2 with offset 3 back into byte 38.
        assertEquals(start2 + 3, sync.getPageOffset(null, null, 2, 3));

        MarkDao.getInstance().clearChapterCache(f.getPath());
        // After clearing, the query returns null rather than an empty array.
        assertNull(MarkDao.getInstance().queryMarks(f.getPath()));
    }

    @Test
    public void bookWithoutHeadingsGetsOneFrontPageMark() throws Exception {
        File f = write("只有正文，没有章节。\n第二行。");
        Mark[] marks = MarkManager.parseFile(0, f.getPath(), "书");
        assertEquals(1, marks.length);
        // With no headings, the whole text becomes one "首页" mark starting at byte 0.
        assertEquals("首页", marks[0].getDescriptionStr());
        assertEquals(0, marks[0].getStartPoint());
    }
}
