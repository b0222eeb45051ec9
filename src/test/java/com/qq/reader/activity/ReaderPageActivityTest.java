/*
 * Tests that ReaderPageActivity reads local books: TXT files in GBK and UTF-8, and EPUB archives
 * written into a TemporaryFolder, opened through filepath and filename extras or through a VIEW
 * intent. Checks walk through page turns, side and centre taps, menu dialogs, the 进度 slider, the
 * contents screen, bookmarks and the read-failed dialog. The package-level helpers (waitText,
 * click, findShown, centreTap, seek) are also used by ReaderOnlineBookTest. They rely on
 * Robolectric's ShadowDialog list and on idling the main looper so that posted work finishes
 * before each check.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.readengine.kernel.BookCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader screen opens a local book the way the shelf and a VIEW intent hand it over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageActivityTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so file names may
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file has a heading line plus 80 numbered paragraphs separated by CRLF, encoded in the
     * given charset. The first page must show the heading and paragraph 0 whatever the encoding.
     */
    private File txt(String name, String charset) throws Exception {
        StringBuilder sb = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 80; i++) {
            sb.append("这是第").append(i).append("段，天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\r\n");
        }
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(Charset.forName(charset)));
        }
        return f;
    }

    /**
     * Each entry is written as UTF-8 text and closed before the next one is opened.
     */
    private static void put(ZipOutputStream z, String name, String text) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes("UTF-8"));
        z.closeEntry();
    }

    /**
     * The smallest EPUB 2 layout: a mimetype entry, a container pointing to OEBPS/content.opf, and
     * a package with one spine item. That item's XHTML holds a heading and 40 paragraphs.
     */
    private File epub() throws Exception {
        File f = tmp.newFile("book.epub");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            body.append("<p>第").append(i).append("段 春眠不觉晓，处处闻啼鸟。</p>");
        }
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>春晓</dc:title><dc:creator>孟浩然</dc:creator></metadata><manifest>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(z, "OEBPS/c1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>一</title></head><body><h1>第一章 春晓</h1>" + body + "</body></html>");
        }
        return f;
    }

    /**
     * Every string contains the empty string, so this waits only until the page text is non-empty.
     */
    static String pageText(ReaderPageActivity a) throws Exception {
        return waitText(a, "");
    }

    /** The page's text once it holds want. */
    static String waitText(ReaderPageActivity a, String want) throws Exception {
        // A one-element array carries the text out of the lambda. A missing BookCore or null page
        // text counts as empty and keeps the poll going.
        String[] text = new String[1];
        waitFor("the page to read \"" + want + "\"", () -> {
            BookCore core = a.pageSwitcher.getBookCore();
            text[0] = core == null || core.getPageText() == null ? "" : core.getPageText();
            return !text[0].isEmpty() && text[0].contains(want);
        });
        return text[0];
    }

    /**
     * The local file is passed by path and by name; the launch matches the online open, including
     * window focus.
     */
    static ActivityController<ReaderPageActivity> open(File f) {
        Intent intent = new Intent();
        intent.putExtra("filepath", f.getPath());
        intent.putExtra("filename", f.getName());
        return Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().windowFocusChanged(true);
    }

    /** Clicks the item with this text in whichever shown dialog holds it. */
    static void click(ReaderPageActivity a, int textId) {
        click(a, a.getString(textId));
    }

    static void click(ReaderPageActivity a, String text) {
        // shownWith throws an AssertionError when no showing dialog holds the text. Idling the
        // main looper after the click lets posted menu work run before the caller's next step.
        ReaderScreen.find(shownWith(text).getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window of the shown dialog that holds the item with this text. */
    private static Window shownWith(String text) {
        // Dialogs that were shown but have since closed are skipped; the first showing dialog
        // containing the text wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ReaderScreen.find(d.getWindow().getDecorView(), text) != null) {
                return d.getWindow();
            }
        }
        throw new AssertionError("no shown item " + text);
    }

    @Test
    public void aLocalTxtShowsItsFirstPageTurnsAndReopensWhereLeft() throws Exception {
        // Each charset writes its own file name, so the two passes never share a file or a saved
        // position.
        for (String cs : new String[]{"GBK", "UTF-8"}) {
            File f = txt("book-" + cs + ".txt", cs);
            ActivityController<ReaderPageActivity> c = open(f);
            ReaderPageActivity a = c.get();
            String first = pageText(a);
            // The CRLF in the file must come out as a plain \n on the page.
            assertTrue(cs + ": " + first, first.startsWith("第一章 开始\n这是第0段，天地玄黄"));
            // a tap on the page's right third turns on, one on its left third back
            View decor = a.getWindow().getDecorView();
            ReaderScreen.tap(a, decor.getWidth() * 0.9f, decor.getHeight() / 2f);
            String second = pageText(a);
            assertNotEquals(first, second);
            // The back tap waits for the forward turn to finish; the turn-back is checked to show
            // the first page again.
            waitFor("the turn", () -> !a.pageSwitcher.isTurning());
            ReaderScreen.tap(a, decor.getWidth() * 0.1f, decor.getHeight() / 2f);
            assertEquals(first, pageText(a));
            waitFor("the turn", () -> !a.pageSwitcher.isTurning());
            // One more forward turn before destroying, so the position saved on leaving is the
            // second page and the reopened reader must show it.
            ReaderScreen.tap(a, decor.getWidth() * 0.9f, decor.getHeight() / 2f);
            c.pause().stop().destroy();

            ReaderPageActivity again = open(f).get();
            assertEquals(second, pageText(again));
        }
    }

    @Test
    public void aGbkParagraphLongerThanTheBackwardScanShowsTheSamePagesTurningBack() throws Exception {
        // Three hundred repetitions of a 16-character run with no line break make a single
        // paragraph. In GBK each of these characters takes two bytes, so the marker sits after 200
        // × 32 = 6,400 bytes.
        StringBuilder sb = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 300; i++) {
            sb.append(i == 200 ? "【标记】" : "").append("天地玄黄宇宙洪荒日月盈昃辰宿列张");
        }
        File f = tmp.newFile("long.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(Charset.forName("GBK")));
        }
        ReaderPageActivity a = open(f).get();
        View decor = a.getWindow().getDecorView();
        java.util.List<String> pages = new java.util.ArrayList<>();
        pages.add(pageText(a));
        // on past the marker, some 6,000 bytes into the paragraph
        while (pages.size() < 3 || !pages.get(pages.size() - 3).contains("标记")) {
            waitFor("the turn", () -> !a.pageSwitcher.isTurning());
            ReaderScreen.tap(a, decor.getWidth() * 0.9f, decor.getHeight() / 2f);
            String last = pages.get(pages.size() - 1);
            // Each page is recorded only after its text differs from the previous one.
            waitFor("the next page", () -> !last.equals(a.pageSwitcher.getBookCore().getPageText()));
            pages.add(pageText(a));
        }
        // Three back turns show indexes size−2, size−3 and size−4. Each must match exactly the
        // page seen going forward, and is found by waiting for its first four characters.
        for (int i = pages.size() - 2; i >= pages.size() - 4; i--) {
            waitFor("the turn", () -> !a.pageSwitcher.isTurning());
            ReaderScreen.tap(a, decor.getWidth() * 0.1f, decor.getHeight() / 2f);
            assertEquals(pages.get(i), waitText(a, pages.get(i).substring(0, 4)));
        }
    }

    @Test
    public void anEpubFromAViewIntentShowsItsFirstPage() throws Exception {
        File f = epub();
        // The EPUB comes in only as a file Uri, with no filepath extra, as a VIEW intent from
        // another app would deliver it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        String first = pageText(a);
        assertTrue(first, first.contains("第0段 春眠不觉晓"));
    }

    @Test
    public void aBookmarkAddedFromTheMenuShowsInTheBooksList() throws Exception {
        File f = txt("marks.txt", "GBK");
        ReaderPageActivity a = open(f).get();
        pageText(a);
        a.showMenus();
        click(a, R.string.readview_tool_more);
        click(a, R.string.readpage_topbar_bookmark);
        // Bookmarks are looked up by the file's path, and exactly one must exist after a single
        // menu action.
        assertEquals(1, MarkDao.getInstance().getBookMarks(f.getPath()).size());
    }

    @Test
    public void aTapInTheMiddleOpensTheMenuWhoseContentsItemOpensTheContents() throws Exception {
        File f = txt("menu.txt", "UTF-8");
        ReaderPageActivity a = open(f).get();
        pageText(a);
        centreTap(a);
        click(a, "目录");
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the started activity's class is checked; the contents screen itself is not built
        // here.
        assertEquals(NewChapterViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theToolBarShownWithTheMenuLeavesTheMenusRowWhole() throws Exception {
        ReaderPageActivity a = open(txt("bars.txt", "UTF-8")).get();
        pageText(a);
        centreTap(a);
        // Both dialogs' row ranges are measured against the full decor height. They must not
        // overlap: one ends at or before the other starts.
        int screen = a.getWindow().getDecorView().getHeight();
        int[] menu = placed(shownWith("目录"), screen);
        int[] tools = placed(shownWith("返回"), screen);
        assertTrue(menu[0] + "-" + menu[1] + ", " + tools[0] + "-" + tools[1], menu[1] <= tools[0] || tools[1] <= menu[0]);
    }

    /** The rows a dialog's window takes on the screen: at the edge (or middle) its gravity names. */
    private static int[] placed(Window w, int screen) {
        // Only the gravity's vertical bits count. For example, with a screen of 800 and h = 200,
        // TOP gives 0–200, BOTTOM gives 600–800, and anything else gives 300–500.
        int h = w.getDecorView().getHeight();
        int g = w.getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top = g == Gravity.TOP ? 0 : g == Gravity.BOTTOM ? screen - h : (screen - h) / 2;
        return new int[]{top, top + h};
    }

    static <T extends View> T findShown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ReaderScreen.find is given a filter that accepts every view of the type, so the
            // first match in the first showing dialog is returned.
            T v = d.isShowing() ? ReaderScreen.find(d.getWindow().getDecorView(), type, t -> true) : null;
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no shown " + type.getSimpleName());
    }

    /** A tap in the middle of the page, which opens the reader's menu. */
    static void centreTap(ReaderPageActivity a) {
        // Coordinates are relative to pageSwitcher. A down and an up at the same point 50 ms apart
        // make a tap rather than a drag. Idling afterwards lets the menu dialogs appear.
        float x = a.pageSwitcher.getWidth() / 2f, y = a.pageSwitcher.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.pageSwitcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        a.pageSwitcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 进度 slider go at this fraction of its track. */
    static void seek(ReaderPageActivity a, double fraction) {
        centreTap(a);
        click(a, "进度");
        SeekBar bar = findShown(SeekBar.class);
        // The cast truncates, so a max of 1000 at 0.5 gives 500, and a max of 3 at 0.5 gives 1.
        // Setting progress alone does not move the reader; the release through onStopTrackingTouch
        // does.
        bar.setProgress((int) (bar.getMax() * fraction));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProgressSliderAtHalfShowsThePageAtTheMiddleOfTheBook() throws Exception {
        File f = txt("seek.txt", "UTF-8");
        ReaderPageActivity a = open(f).get();
        pageText(a);
        seek(a, 0.5);
        // The location point is compared with the file's byte length. For a 10,000-byte file it
        // must fall within 1,000 of 5,000.
        long at = a.pageSwitcher.getBookCore().getCurrentLocation().getPoint();
        long length = f.length();
        assertTrue(at + " of " + length, Math.abs(at - length / 2) < length / 10);
    }

    /** A book of two volumes (上卷 春, 下卷 秋) in its contents whose file holds the text of the volumes named. */
    private File volumes(String name, String... held) throws Exception {
        // The contents list both volumes, the second by its file with a #top fragment. Only the
        // volume files named in held are written, so volumes("…", "1") leaves c2 listed but
        // absent.
        File f = tmp.newFile(name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>两章</dc:title>"
                    + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(z, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>上卷 春</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>下卷 秋</text></navLabel><content src=\"text/c2.xhtml#top\"/></navPoint>"
                    + "</navMap></ncx>");
            for (String c : held) {
                put(z, "OEBPS/text/c" + c + ".xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>" + c + "</title></head><body><p>第" + c + "卷的正文。</p></body></html>");
            }
        }
        return f;
    }

    @Test
    public void theContentsOfAnEpubListItsOwnTableOfContentsAndAChoiceOpensThere() throws Exception {
        File f = volumes("toc.epub", "1", "2");
        ReaderPageActivity a = open(f).get();
        String first = waitText(a, "第1卷的正文");
        assertTrue(first, first.contains("第1卷的正文"));
        centreTap(a);
        click(a, "目录");
        Intent contents = shadowOf(a).getNextStartedActivityForResult().intent;
        NewChapterViewActivity toc = Robolectric.buildActivity(NewChapterViewActivity.class, contents).setup().get();
        android.widget.ListView list = (android.widget.ListView) toc.findViewById(R.id.chapterview_list);
        // The list has two rows, taken from the NCX labels; row 1's Mark carries the second label.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("下卷 秋", ((com.qq.reader.framework.mark.Mark) list.getAdapter().getItem(1)).getDescriptionStr());
        // Choosing row 1 and returning the result must open volume 2's text.
        list.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(contents, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
        String text = waitText(a, "第2卷的正文");
        assertTrue(text, text.contains("第2卷的正文"));
    }

    @Test
    public void theProgressSliderOfAnEpubNamesTheChapterAtItsPlace() throws Exception {
        ReaderPageActivity a = open(volumes("toc.epub", "1", "2")).get();
        waitText(a, "第1卷的正文");
        centreTap(a);
        click(a, "进度");
        SeekBar bar = findShown(SeekBar.class);
        bar.setProgress(bar.getMax());
        // A user-flagged change at the slider's end renames the panel to the chapter at that
        // place, before any release.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        String title = findShown(TextView.class).getText().toString();
        assertTrue(title, title.startsWith("下卷 秋"));
    }

    @Test
    public void aMissingFileShowsTheErrorDialog() throws Exception {
        // The path is under the temp root, but the file is never created.
        waitForTheErrorDialog(open(new File(tmp.getRoot(), "gone.txt")).get());
    }

    @Test
    public void aBrokenEpubShowsTheErrorDialog() throws Exception {
        // The archive holds only a mimetype entry: no container and no package.
        File f = tmp.newFile("broken.epub");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
        }
        waitForTheErrorDialog(open(f).get());
    }

    private static void waitForTheErrorDialog(ReaderPageActivity a) throws Exception {
        // The dialog is recognised by its button text, looked up from the string resource.
        String button = a.getString(R.string.dialog_readfailed_but);
        waitFor("the error dialog", () -> ReaderScreen.inDialogs(button) != null);
    }

    @Test
    public void aHardCoverVolumeItsFileDoesNotHoldAsksForLoginFromTheContents() throws Exception {
        // The file holds only volume 1, while its NCX still lists volume 2.
        File f = volumes("hard.qteb", "1");
        com.qq.reader.framework.mark.Mark shelf = new com.qq.reader.framework.mark.LocalMark("hard.qteb", f.getPath(),
                f.length(), com.qq.reader.framework.mark.Mark.TYPE_LOCAL, false);
        // The shelf record ties this local file to book id 100002 and is saved before the reader
        // opens it.
        shelf.setBookId(100002L);
        MarkDao.getInstance().saveMark(shelf, true);
        ReaderPageActivity a = open(f).get();
        waitText(a, "第1卷的正文");
        View decor = a.getWindow().getDecorView();
        ReaderScreen.tap(a, decor.getWidth() / 2f, decor.getHeight() / 2f);
        click(a, "目录");
        Intent contents = shadowOf(a).getNextStartedActivityForResult().intent;
        NewChapterViewActivity toc = Robolectric.buildActivity(NewChapterViewActivity.class, contents).setup().get();
        ((android.widget.ListView) toc.findViewById(R.id.chapterview_list)).performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(contents, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
        // The reader's next request for a result must be the login screen, not a page of volume 2.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.ixlefen.ywlogin.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
