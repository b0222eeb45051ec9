/*
 * Seeds books into StubServer's "books" table, opens ReaderPageActivity with the fromonline flag
 * and an OnlineTag, and drives it through page turns, taps, menu dialogs, the contents screen and
 * the shelf. serverBook builds the chapter JSON, and open builds the launch intent.
 * reopenFromTheShelf, chapterSlider, readToTheThirdChapter and turnToThePayPage combine these with
 * helpers from ReaderPageActivityTest, ReaderScreen and ReaderPayPageTest. Chapters arrive
 * asynchronously, so every check polls through waitFor or waitText rather than asserting at once.
 * Each test seeds its own bid, so rows seeded by one test do not overlap with another's.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static com.qq.reader.activity.ReaderPageActivityTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.SignIn;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigDetailActivity;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A server book read through the reader: its chapters come from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOnlineBookTest {
    /** A server book of the test's own in the stand-in: its first {@code free} chapters free, then {@code paid} at 10. */
    static void serverBook(long bid, String title, int free, int paid, int finished) throws Exception {
        // Chapter ids run from 1 to free + paid, and a chapter costs 0 while c <= free and 10
        // after. For example, free 1 and paid 2 give cids 1, 2 and 3 priced 0, 10 and 10. Each
        // content holds "title，第c章的正文", which is the text the tests wait for.
        JSONArray chapters = new JSONArray();
        for (int c = 1; c <= free + paid; c++) {
            chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章 " + title)
                    .put("content", title + "，第" + c + "章的正文。\n第二段。").put("price", c <= free ? 0 : 10));
        }
        serverBook(bid, title, finished, chapters);
    }

    /**
     * Takes a ready chapter array, so tests can set per-chapter prices and content, and stores it
     * with a fixed author, intro and score under the given bid.
     */
    static void serverBook(long bid, String title, int finished, JSONArray chapters) throws Exception {
        StubServer.start().data().insert("books", new JSONObject().put("bid", bid).put("title", title)
                .put("author", "试作者").put("intro", title + "的简介。").put("score", "8.0")
                .put("finished", finished).put("chapters", chapters));
    }

    /**
     * The bid goes into the OnlineTag as a string. setup() runs the activity through create, start
     * and resume, and windowFocusChanged(true) then gives its window focus.
     */
    static ActivityController<ReaderPageActivity> open(long bid, String title) {
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag(String.valueOf(bid), title, 0L));
        return Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().windowFocusChanged(true);
    }

    @Test
    public void aServerBookAddedToTheShelfOnLeavingOpensFromTheShelfAtItsChapter() throws Exception {
        // Three free chapters of two short lines each, so one nextPage call moves from one chapter
        // to the next.
        serverBook(100101L, "归舟", 3, 0, 0);
        ActivityController<ReaderPageActivity> c = open(100101L, "归舟");
        ReaderPageActivity a = c.get();
        waitText(a, "第1章的正文");
        a.pageSwitcher.nextPage();
        waitText(a, "第2章的正文");
        String text = waitText(reopenFromTheShelf(c), "第2章的正文");
        assertTrue(text, text.contains("归舟，第2章的正文"));
    }

    /** Leaves the reader with 加入书架, then opens the book again from the shelf's first row. */
    static ReaderPageActivity reopenFromTheShelf(ActivityController<ReaderPageActivity> c) {
        // The back key brings up the dialog holding 加入书架. The reader is then fully destroyed
        // before MainActivity is built.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ReaderPageActivityTest.click(c.get(), "加入书架");
        c.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.bookshelf_list)).performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ReaderPageActivity.class, next).setup().windowFocusChanged(true).get();
    }

    /** A new server book of three free chapters, read from the first to the third. */
    private ReaderPageActivity readToTheThirdChapter(long bid, String name) throws Exception {
        // Each chapter fits on one page, so each nextPage lands on the next chapter, and waitText
        // confirms it before the next turn.
        serverBook(bid, name, 3, 0, 0);
        ReaderPageActivity a = open(bid, name).get();
        waitText(a, "第1章的正文");
        a.pageSwitcher.nextPage();
        waitText(a, "第2章的正文");
        a.pageSwitcher.nextPage();
        waitText(a, "第3章的正文");
        return a;
    }

    /**
     * Opens the menu's 进度 panel; its slider, once it steps by the book's chapters (until the
     * book's chapters are known the panel is opened again).
     */
    private static android.widget.SeekBar chapterSlider(ReaderPageActivity a, int chapters) throws Exception {
        ReaderPageActivityTest.centreTap(a);
        ReaderPageActivityTest.click(a, "进度");
        android.widget.SeekBar bar = ReaderPageActivityTest.findShown(android.widget.SeekBar.class);
        // The SeekBar is looked up only once. The loop can therefore end only if the reopened
        // panel keeps using that same view and its max becomes the chapter count. Each failed poll
        // calls handleMenuAction(2) and returns false so that waitFor tries again.
        waitFor("the slider by chapters", () -> {
            if (bar.getMax() == chapters) {
                return true;
            }
            a.handleMenuAction(2);
            return false;
        });
        return bar;
    }

    /** The reader's clock is the test's (instrumented): it asks for new chapters on a return after five minutes. */
    @Test
    @Config(instrumentedPackages = "com.qq.reader.activity.ReaderPageActivity")
    public void aChapterAddedWhileTheReaderWasAwayJoinsTheChaptersOnReturnWhichKeepTheirNames() throws Exception {
        // The array is built here so that this same object, already handed to serverBook, can have
        // chapter 4 appended later.
        JSONArray chapters = new JSONArray();
        for (int c = 1; c <= 3; c++) {
            chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章 新月").put("price", 0)
                    .put("content", "新月，第" + c + "章的正文。"));
        }
        serverBook(100110L, "新月", 0, chapters);
        ActivityController<ReaderPageActivity> c = open(100110L, "新月");
        ReaderPageActivity a = c.get();
        waitText(a, "第1章的正文");
        // the slider steps by the three chapters once the list has come; the menu is closed again
        chapterSlider(a, 3);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the author adds a chapter while the reader is away for six minutes
        chapters.put(new JSONObject().put("cid", 4).put("title", "第4章 新月").put("price", 0).put("content", "新月，第4章的正文。"));
        // The test pauses, advances the main looper's clock by six minutes (past the five-minute
        // mark), then resumes, so the return counts as one after a long absence.
        c.pause();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6));
        c.resume();
        // Four steps show that chapter 4 joined the list. The panel title still beginning with
        // chapter 1's name shows that the reader stayed on the same chapter and the names kept
        // their order.
        chapterSlider(a, 4);
        String title = ReaderPageActivityTest.findShown(android.widget.TextView.class).getText().toString();
        assertTrue(title, title.startsWith("第1章 新月"));
    }

    @Test
    public void theProgressPanelOfAServerBookNamesTheChapterRead() throws Exception {
        // Three chapters read, so the panel should name the third; this shows it uses the server
        // list's titles rather than an index.
        ReaderPageActivity a = readToTheThirdChapter(100102L, "远山");
        ReaderPageActivityTest.centreTap(a);
        ReaderPageActivityTest.click(a, "进度");
        android.widget.TextView title = ReaderPageActivityTest.findShown(android.widget.TextView.class);
        // the chapter's title as the book's chapter list names it: until the list has come the panel is opened again
        waitFor("the chapter's title", () -> {
            if (title.getText().toString().startsWith("第3章 远山")) {
                return true;
            }
            a.handleMenuAction(2);
            return false;
        });
    }

    @Test
    public void aPaidChaptersPayPageReachedByTheNextChapterIsTheChapterTheFooterAndPanelName() throws Exception {
        // One free and two paid chapters give three in all, with chapter 2 priced at 10.
        serverBook(100106L, "孤城", 1, 2, 0);
        ReaderPageActivity a = open(100106L, "孤城").get();
        waitText(a, "第1章的正文");
        chapterSlider(a, 3);
        // Clicking the button moves from chapter 1 into paid chapter 2 without buying it.
        ReaderPageActivityTest.click(a, "下一章");
        // signed out, chapter 2's pay page asks for a login
        ReaderScreen.await(a, a.getString(R.string.rookie_paypage_needlogin));
        android.widget.TextView title = ReaderPageActivityTest.findShown(android.widget.TextView.class);
        waitFor("the panel on chapter 2", () -> title.getText().toString().startsWith("第2章 孤城"));
        // Chapter 2 of 3 is 2 / 3 = 66.7 percent, and the panel title carries that figure.
        assertTrue(title.getText().toString(), title.getText().toString().contains("66.7"));
        java.util.Map<String, android.graphics.RectF> shown = ReaderScreen.texts(a);
        // The footer also shows "66.7%" and no longer shows chapter 1's title, so it follows the
        // pay page rather than the last text page.
        assertTrue(shown.keySet().toString(), shown.containsKey("66.7%") && !shown.containsKey("第1章 孤城"));
    }

    @Test
    public void aServerBookLeftOnAPayPageReopensOnItTurnsBackByALeftTapAndABuyThereShowsTheChapter() throws Exception {
        // One free and one paid chapter; the pay page's line reads 价格：10  余额：20 after this
        // sign-in.
        serverBook(100107L, "寒江", 1, 1, 0);
        ReaderPayPageTest.signInWith("2181", 20, 0);
        ActivityController<ReaderPageActivity> c = open(100107L, "寒江");
        waitText(c.get(), "第1章的正文");
        ReaderPayPageTest.turn(c.get());
        ReaderScreen.await(c.get(), "价格：10  余额：20");
        // Reopening from the shelf should land on the pay page again, which is why the price line
        // is looked up on the reopened activity.
        ReaderPageActivity a = reopenFromTheShelf(c);
        // a tap on the left third beside the price (clear of the buttons) shows the chapter before
        RectF price = ReaderScreen.shown(a, "价格：10  余额：20");
        ReaderScreen.tap(a, a.getWindow().getDecorView().getWidth() * 0.05f, price.centerY());
        waitText(a, "第1章的正文");
        // A new turn is started only after the previous animation ends.
        waitFor("the turn", () -> !a.pageSwitcher.isTurning());
        ReaderPayPageTest.turn(a);
        ReaderScreen.await(a, "价格：10  余额：20");
        // Tapping the pay button by its resource text buys chapter 2, and its text then replaces
        // the pay page.
        ReaderScreen.tap(a, a.getString(R.string.paypage_pay_chapter));
        ReaderScreen.await(a, "寒江，第2章的正文");
    }

    /** Turns page by page until chapter 2's pay page shows its price. */
    private static RectF turnToThePayPage(ReaderPageActivity a, String price) throws Exception {
        // Each pass records the page text, turns once, and waits until the turn is over and either
        // the price shows or the text changed. A turn that has not repainted is therefore never
        // counted as a page. The method returns the on-screen rectangle of the price text.
        while (!ReaderScreen.texts(a).containsKey(price)) {
            String page = a.pageSwitcher.getBookCore().getPageText();
            ReaderPayPageTest.turn(a);
            waitFor("the next page", () -> !a.pageSwitcher.isTurning()
                    && (ReaderScreen.texts(a).containsKey(price) || !page.equals(a.pageSwitcher.getBookCore().getPageText())));
        }
        return ReaderScreen.texts(a).get(price);
    }

    @Test
    public void aPayPageTurnsByChaptersTheUnboughtChapterBeforeAFreeOneShowsItsPayPageAndItsMenuOpensReopened() throws Exception {
        JSONArray chapters = new JSONArray();
        for (int c = 1; c <= 3; c++) {
            // chapter 1 free and two pages long, 2 paid, 3 free
            chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章 青崖").put("price", c == 2 ? 10 : 0)
                    .put("content", "青崖，第" + c + "章的正文。\n" + (c == 1 ? "山路盘旋，云雾缭绕。".repeat(40) : "")));
        }
        serverBook(100108L, "青崖", 0, chapters);
        ReaderPayPageTest.signInWith("2182", 0, 0);
        ActivityController<ReaderPageActivity> c = open(100108L, "青崖");
        ReaderPageActivity a = c.get();
        waitText(a, "第1章的正文");
        String price = "价格：10  余额：0";
        // side taps at the price's height, clear of the pay page's buttons
        float y = turnToThePayPage(a, price).centerY(), width = a.getWindow().getDecorView().getWidth();
        ReaderScreen.tap(a, width * 0.05f, y);
        ReaderScreen.await(a, "第1章 青崖");
        // The left tap must have left the pay page; its price text is gone.
        assertFalse(ReaderScreen.texts(a).containsKey(price));
        turnToThePayPage(a, price);
        // A right tap from the unbought chapter 2 skips to free chapter 3.
        ReaderScreen.tap(a, width * 0.95f, y);
        ReaderScreen.await(a, "青崖，第3章的正文");
        waitFor("the turn", () -> !a.pageSwitcher.isTurning());
        // Stepping back from chapter 3 must land on chapter 2's pay page again, with chapter 2's
        // title on screen.
        ReaderScreen.tap(a, width * 0.05f, y);
        ReaderScreen.await(a, price);
        assertTrue(ReaderScreen.texts(a).containsKey("第2章 青崖"));
        ReaderPageActivity reopened = reopenFromTheShelf(c);
        ReaderScreen.await(reopened, price);
        // a tap in the middle third, above the buttons, opens the menu
        ReaderScreen.tap(reopened, width / 2, reopened.getWindow().getDecorView().getHeight() * 0.36f);
        ReaderPageActivityTest.click(reopened, "进度");
        ReaderPageActivityTest.click(reopened, "上一章");
        ReaderScreen.await(reopened, "第1章的正文");
    }

    @Test
    public void aLeftTapFromAServerChaptersFirstPageShowsTheLastPageOfTheChapterBefore() throws Exception {
        // Sixty repeats make each chapter several pages long. The closing "第c章完。" line is unique
        // to each chapter, so finding 第2章完 proves the last page of chapter 2 is showing.
        JSONArray chapters = new JSONArray();
        for (int c = 1; c <= 3; c++) {
            // each chapter some pages long, its last line its own
            chapters.put(new JSONObject().put("cid", c).put("title", "第" + c + "章 远帆").put("price", 0)
                    .put("content", "远帆，第" + c + "章的正文。\n" + "海风吹过，帆影点点。".repeat(60) + "\n第" + c + "章完。"));
        }
        serverBook(100109L, "远帆", 0, chapters);
        ReaderPageActivity a = open(100109L, "远帆").get();
        waitText(a, "第1章的正文");
        // chapter 3 opened by the slider, so chapter 2 is fetched by the step back
        android.widget.SeekBar bar = chapterSlider(a, 3);
        // At max (3) the release of the slider jumps straight to chapter 3, leaving chapter 2 not
        // yet fetched.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ReaderScreen.await(a, "远帆，第3章的正文");
        // The back key closes the menu before the side tap.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        float width = a.getWindow().getDecorView().getWidth(), y = a.getWindow().getDecorView().getHeight() / 2f;
        ReaderScreen.tap(a, width * 0.05f, y);
        ReaderScreen.await(a, "第2章完");
        // and once more from chapter 3, now that chapter 2 is downloaded
        ReaderPayPageTest.turn(a);
        ReaderScreen.await(a, "远帆，第3章的正文");
        waitFor("the turn", () -> !a.pageSwitcher.isTurning());
        ReaderScreen.tap(a, width * 0.05f, y);
        ReaderScreen.await(a, "第2章完");
    }

    @Test
    public void theProgressSliderAndChapterButtonsMoveAServerBookByChapters() throws Exception {
        // Four free chapters, so the slider's max is 4.
        serverBook(100105L, "长河", 4, 0, 0);
        ReaderPageActivity a = open(100105L, "长河").get();
        waitText(a, "第1章的正文");
        android.widget.SeekBar bar = chapterSlider(a, 4);
        ReaderPageActivityTest.click(a, "下一章");
        assertTrue(waitText(a, "第2章的正文").contains("长河，第2章的正文"));
        // Progress equals the chapter number, so after one next-chapter click from chapter 1 it
        // reads 2.
        assertEquals("chapter 2 of 4", 2, bar.getProgress());
        bar.setProgress(bar.getMax());
        // A user-flagged progress change at max only renames the panel to chapter 4. The jump
        // itself happens on onStopTrackingTouch.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        String title = ReaderPageActivityTest.findShown(android.widget.TextView.class).getText().toString();
        assertTrue(title, title.startsWith("第4章"));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(waitText(a, "第4章的正文").contains("长河，第4章的正文"));
        ReaderPageActivityTest.click(a, "上一章");
        assertTrue(waitText(a, "第3章的正文").contains("长河，第3章的正文"));
    }

    @Test
    public void aChapterChosenInTheContentsOfAServerBookOpens() throws Exception {
        ReaderPageActivity a = readToTheThirdChapter(100103L, "晚晴");
        ReaderPageActivityTest.centreTap(a);
        ReaderPageActivityTest.click(a, "目录");
        // The request intent is kept so that the contents' result can be fed back to the reader
        // with it.
        Intent contents = shadowOf(a).getNextStartedActivityForResult().intent;
        // the contents get their own copy of the reader's tag, as between two screens of a device
        android.os.Parcel parcel = android.os.Parcel.obtain();
        contents.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(OnlineTag.class.getClassLoader());
        NewChapterViewActivity toc = Robolectric.buildActivity(NewChapterViewActivity.class, copy).setup().get();
        ListView list = (ListView) toc.findViewById(R.id.chapterview_list);
        // The list fills asynchronously; at least three rows are needed before row 0 is clicked.
        waitFor("the contents", () -> list.getAdapter().getCount() >= 3);
        list.performItemClick(null, 0, 0);
        // The contents activity's result code and intent are handed back to the reader as if the
        // contents had finished.
        shadowOf(a).receiveResult(contents, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
        String text = waitText(a, "第1章的正文");
        assertTrue(text, text.contains("晚晴，第1章的正文"));
    }

    @Test
    public void readingNowFromABooksDetailPageOpensItInTheReader() throws Exception {
        // Two free chapters; the detail page is reached by bid through the URL below.
        serverBook(100104L, "秋水", 2, 0, 0);
        // A bare activity serves only as the starting context, so the detail page's intent can be
        // read from its shadow.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertTrue(com.qq.reader.common.qurl.URLCenter.excuteURL(from, "uniteqqreader://nativepage/book/detail?bid=100104"));
        NativeBookStoreConfigDetailActivity detail = Robolectric.buildActivity(NativeBookStoreConfigDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        android.view.View[] read = new android.view.View[1];
        // The view is kept in an array slot because the lambda cannot assign a local. The wait
        // holds until the button both exists and is shown.
        waitFor("立即阅读", () -> (read[0] = detail.getWindow().getDecorView().findViewById(R.id.bookinfo_read)) != null
                && read[0].isShown());
        assertTrue(((android.widget.TextView) detail.getWindow().getDecorView().findViewById(R.id.bookinfo_name))
                .getText().toString().equals("秋水"));
        read[0].performClick();
        // The reader is built from whatever intent the detail page started on the read click.
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        String text = waitText(a, "第1章的正文");
        assertTrue(text, text.contains("秋水，第1章的正文"));
    }

    @Test
    public void aServerBooksFirstChapterShowsTheNextFollowsOnATurnAndATurnBackShowsItAgain() throws Exception {
        // The reader has bought the whole book, so its paid second chapter opens too.
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "2109").put("bid", 100002L)
                .put("cid", 0));
        // Signing in happens before the reader is built, so the purchase row for uid 2109 applies
        // when the paid second chapter is fetched.
        SignIn.signIn("2109");
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true)
                .putExtra("com.qq.reader.OnlineTag", new OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        String first = waitText(a, "第1章的正文");
        assertTrue(first, first.contains("星海归途，第1章的正文"));
        a.pageSwitcher.nextPage();
        String second = waitText(a, "第2章的正文");
        assertTrue(second, second.contains("星海归途，第2章的正文"));
        // Turning back from chapter 2's first page must show chapter 1 again.
        a.pageSwitcher.prevPage();
        assertTrue(waitText(a, "第1章的正文").contains("星海归途，第1章的正文"));
    }
}
