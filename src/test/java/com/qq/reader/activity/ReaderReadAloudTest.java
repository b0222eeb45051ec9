/*
 * Reads aloud in the reader activity and checks it through Robolectric's TextToSpeech shadow. The
 * checks are that the first spoken text is the page's first sentence, that the panel's exit stops
 * it, and that on a server book the voice player lists chapters for sale and runs a sleep timer.
 * readAloud opens book 100002 signed in and starts reading aloud from settings-popup action 9, and
 * setTimer picks a row in the player's timer list. TTSManager holds one speech engine for the
 * whole run, so the server-book tests release it at their end.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Reading aloud from the reader's settings popup speaks the shown page and stops from its panel, or its voice player's timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderReadAloudTest {
    /**
     * Each test gets its own folder, deleted after it, to hold the local book file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The item with this text in a shown dialog, or null. */
    private static TextView shown(ReaderPageActivity a, int textId) {
        return ReaderScreen.inDialogs(a.getString(textId));
    }

    @Test
    public void readAloudSpeaksTheShownPageFromItsFirstSentenceAndStops() throws Exception {
        File f = tmp.newFile("aloud.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The text is written in GBK, so the reader has to decode that charset before it can
            // split out the first sentence, which ends at the first 。.
            out.write("春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少？\r\n床前明月光。\r\n".getBytes("GBK"));
        }
        Intent intent = new Intent().putExtra("filepath", f.getPath()).putExtra("filename", f.getName());
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageActivityTest.pageText(a);
        a.showMenus();
        shadowOf(Looper.getMainLooper()).idle();
        // Before reading aloud starts, no shown dialog holds the TTS exit item.
        assertNull(shown(a, R.string.tts_panel_exit));

        // Action 9 opens the settings popup, whose TTS item starts reading aloud.
        a.handleMenuAction(9);
        shown(a, R.string.readview_option_tts).performClick();
        assertTrue(a.pageSwitcher.getTopPage().isSpeaking());
        waitFor("the speech engine", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow's init callback is run by hand with SUCCESS, and only after that is the first
        // sentence spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("春眠不觉晓，处处闻啼鸟。", tts.getLastSpokenText());
        // One main-looper task lets the controller record the sentence being spoken, so its text
        // matches what the engine was given.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(tts.getLastSpokenText(), a.pageSwitcher.getTopPage().getTtsModeController().getSentence().getText());

        // While reading aloud, the menu key brings up the TTS panel with its exit item.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TextView exit = shown(a, R.string.tts_panel_exit);
        assertNotNull(exit);
        exit.performClick();
        waitFor("the voice to stop", tts::isStopped);
        // Only one sentence was spoken, because exit stopped the voice before a second was queued.
        assertEquals(1, tts.getSpokenTextList().size());
        assertFalse(a.pageSwitcher.getTopPage().isSpeaking());
    }

    /** The reader of the stand-in's book 100002, signed in as user 2160, reading aloud in its voice player. */
    private static ReaderPageActivity readAloud() throws Exception {
        com.qq.reader.stubserver.StubServer.start();
        com.qq.reader.SignIn.signIn("2160");
        Intent intent = new Intent().putExtra("com.qq.reader.fromonline", true).putExtra("com.qq.reader.OnlineTag",
                new com.qq.reader.cservice.onlineread.OnlineTag("100002", "星海归途", 0L));
        ReaderPageActivity a = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageActivityTest.pageText(a);
        a.handleMenuAction(9);
        shown(a, R.string.readview_option_tts).performClick();
        // Dialogs left open by starting to read aloud are dismissed, so the player's own dialogs
        // become the latest shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        return a;
    }

    @Test
    public void theVoicePlayerOfAServerBookOffersAPaidChapterForSaleAndItsBackButtonClosesItsLayer() throws Exception {
        ReaderPageActivity a = readAloud();
        View player = a.findViewById(R.id.tts_container);
        android.widget.ListView chapters = player.findViewById(R.id.online_chapter_list);
        // The adapter appears only after the chapter list loads. At least 2 rows are needed
        // because row 1 is clicked below.
        waitFor("the player's chapters", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() >= 2);
        // The book's two paid chapters at 10 each.
        assertNotNull(ReaderScreen.find(player, "价格：20书币"));

        // Row 1 is clicked with position and id 1. The buy it offers is then awaited as refused.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        waitFor("the refused buy", () -> shown(a, R.string.alert_dialog_buy_balance_insufficient) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // 返回阅读 must hide the whole player container.
        ReaderScreen.find(player, "返回阅读").performClick();
        assertEquals(View.GONE, player.getVisibility());
        // The speech engine is the app's one for the whole run: the next test starts its own.
        com.qq.reader.plugin.tts.TTSManager.getInstance().release();
    }

    /** Taps the player's timer and chooses the row that reads row in the timer's list. */
    private static void setTimer(View player, String row) {
        player.findViewById(R.id.timer_btn).performClick();
        android.widget.ListView rows = ReaderScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class, l -> true);
        // Every row whose item equals row is clicked. A string that is not in the list clicks
        // nothing.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void thePlayersSleepTimerCountsDownThereAndAtItsEndStopsTheVoice() throws Exception {
        ReaderPageActivity a = readAloud();
        View player = a.findViewById(R.id.tts_container);
        TextView timer = player.findViewById(R.id.tv_timer);
        // The timer button gets its listener later, so the test waits for it before tapping.
        waitFor("the player's timer", () -> player.findViewById(R.id.timer_btn).hasOnClickListeners());
        setTimer(player, "30分钟");
        // One second after choosing 30分钟 the countdown reads 29:59, that is 1800 s minus 1 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("29:59", timer.getText().toString());
        // 不开启 turns the timer off at once
        setTimer(player, "不开启");
        assertEquals("定时", timer.getText().toString());

        setTimer(player, "15分钟");
        assertTrue(a.pageSwitcher.getTopPage().isSpeaking());
        // 16 minutes passes the 15-minute timer's end, so the label returns to 定时 and speaking has
        // stopped.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertEquals("定时", timer.getText().toString());
        assertFalse(a.pageSwitcher.getTopPage().isSpeaking());
        com.qq.reader.plugin.tts.TTSManager.getInstance().release();
    }
}
