/*
 * Drives the reader activity through its own menus on a generated text book. It checks that font
 * size, night mode, a size kept under an older settings key, and auto-read each change what the
 * page shows, and that the choices outlive the activity. Every test opens the book through
 * ReaderPageActivityTest's open, pageText and click helpers. setUp resets the static night-mode
 * flag and writes a fresh book before each test. A setting counts as kept when the controller is
 * destroyed and the same file, opened again, still shows it.
 */
package com.qq.reader.activity;

import static com.qq.reader.activity.ReaderPageActivityTest.click;
import static com.qq.reader.activity.ReaderPageActivityTest.open;
import static com.qq.reader.activity.ReaderPageActivityTest.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.SettingsMigrator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The reader's display settings, set through its own menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {
    /**
     * The rule gives each test a new folder and removes it afterwards, so every test writes its
     * own book.txt.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File book;

    @Before
    public void setUp() throws Exception {
        // The field is static, so it is cleared here so that each test starts in day mode whatever
        // an earlier test left in it.
        AppConfig.NightModeConfig.nightMode = false;
        // One heading line and 80 numbered paragraphs with CRLF endings. The text runs past the
        // first page, so a larger font pushes characters off it and auto-read has a page to turn
        // to.
        StringBuilder sb = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 80; i++) {
            sb.append("这是第").append(i).append("段，天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\r\n");
        }
        // newFile throws if the name already exists in the folder, which cannot happen because the
        // folder is fresh for each test.
        book = tmp.newFile("book.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            // The bytes are encoded as UTF-8 explicitly, so the Chinese text does not depend on
            // the platform's default charset.
            out.write(sb.toString().getBytes("UTF-8"));
        }
    }

    @Test
    public void aLargerTextFromTheFontPanelLaysThePageOutAgainAndStays() throws Exception {
        ActivityController<ReaderPageActivity> c = open(book);
        ReaderPageActivity a = c.get();
        String before = pageText(a);
        float size = AppConfig.NightModeConfig.getTextSize(a);
        // handleMenuAction(5) must leave a menu on screen that holds the more-settings entry
        // clicked next.
        a.handleMenuAction(5);
        click(a, R.string.readview_more_settings);
        click(a, R.string.readview_font_larger);
        String after = pageText(a);
        // Newlines are stripped before comparing, because line breaks move with the layout while
        // the characters shown should not.
        String shown = after.replace("\n", "");
        assertTrue(after, shown.length() < before.replace("\n", "").length());
        // Fewer characters fit, but the page still starts at the same place. The new text must be
        // a prefix of the old one, not a later stretch of the book.
        assertTrue(after, before.replace("\n", "").startsWith(shown));
        assertTrue(AppConfig.NightModeConfig.getTextSize(a) > size);
        // The full pause, stop and destroy sequence runs the lifecycle before the book is opened
        // again.
        c.pause().stop().destroy();

        // A page laid out identically in a new activity proves that the larger size was stored,
        // not just applied.
        assertEquals(after, pageText(open(book).get()));
    }

    @Test
    public void nightModeFromTheSettingsPopupDarkensThePageAndIsKept() throws Exception {
        ActivityController<ReaderPageActivity> c = open(book);
        ReaderPageActivity a = c.get();
        pageText(a);
        a.handleMenuAction(9);
        // the user's paper: the popup's green one
        int day = 0xFFE3EDCD;
        // The popup is found through the view that shows the night label, and the search then
        // walks from its root for a view whose ColorDrawable colour equals day. Clicking that view
        // chooses the paper.
        ReaderScreen.find(ReaderScreen.inDialogs(a.getString(R.string.readview_night)).getRootView(), View.class,
                v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == day).performClick();
        // The chosen paper reaches the page settings at once, with no reopen needed.
        assertEquals(day, a.pageSwitcher.getSettings().getBackgroundColor());
        click(a, R.string.readview_night);
        assertTrue(AppConfig.NightModeConfig.readNightMode(a));
        // the change does not pop the top bar (bookmark, details) up
        assertNull(ReaderScreen.inDialogs(a.getString(R.string.readpage_topbar_bookmark)));
        int night = a.pageSwitcher.getSettings().getBackgroundColor();
        // The night colour only has to differ from the paper. Its exact value is captured for the
        // reopen check below.
        assertNotEquals(day, night);
        click(a, R.string.readview_day);
        assertFalse(AppConfig.NightModeConfig.readNightMode(a));
        // Leaving night mode restores the exact paper the user picked, not some default day
        // colour.
        assertEquals(day, a.pageSwitcher.getSettings().getBackgroundColor());
        // The test ends in night mode so that the reopened book shows whether night mode
        // persisted.
        click(a, R.string.readview_night);
        c.pause().stop().destroy();

        // the next book opened is dark from the start, and the screens it opens lay the night mask over them
        ReaderPageActivity again = open(book).get();
        pageText(again);
        assertEquals(night, again.pageSwitcher.getSettings().getBackgroundColor());
        // The centre tap brings up the menu that holds the contents entry clicked next.
        ReaderPageActivityTest.centreTap(again);
        click(again, "目录");
        // The contents screen is started for a result. Its intent is built into a real
        // NewChapterViewActivity here so the mask can be inspected.
        Intent contents = shadowOf(again).getNextStartedActivityForResult().intent;
        View mask = Robolectric.buildActivity(NewChapterViewActivity.class, contents).setup().get().findViewById(R.id.nightmodemask);
        // The null check comes first, so a missing mask fails the assertion instead of throwing.
        assertTrue(mask != null && mask.isShown());
    }

    @Test
    public void aTextSizeKeptByAnOlderVersionHoldsInTheReader() throws Exception {
        // The size is written under the older key and saved with commit, which writes
        // synchronously, so migrateAll already sees it.
        ReaderApplication.getApplicationImp().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
                .putFloat("NEW_TEXT_SIZE", 66f).commit();
        SettingsMigrator.migrateAll();
        ReaderPageActivity a = open(book).get();
        pageText(a);
        // A delta of 0f demands exactly 66: the migrated value must pass through unchanged.
        assertEquals(66f, a.pageSwitcher.getSettings().getTextSize(), 0f);
    }

    @Test
    public void autoReadTurnsThePageByItself() throws Exception {
        ReaderPageActivity a = open(book).get();
        String first = pageText(a);
        a.handleMenuAction(9);
        click(a, R.string.readview_option_autoread);
        // idleFor moves the main looper's clock 16 simulated seconds ahead and runs every task
        // posted to fire within that time. The auto-read turn must fall inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNotEquals(first, pageText(a));
    }
}
