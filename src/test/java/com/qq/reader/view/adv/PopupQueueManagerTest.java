/*
 * Tests PopupQueueManager, a shared singleton that shows one popup at a time and stays busy until
 * that popup closes. An expired logout and a queued medal give it two popups. The first test sees
 * the login-expired dialog first, finds that a second show call opens nothing, and sees the medal
 * popup open once the dialog's negative button closes it. The second test opens ReaderPageActivity
 * on a text file and looks for the login-lost dialog. Both tests first call dismissLater and idle
 * the main looper, so the singleton starts idle.
 */
package com.qq.reader.view.adv;

import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The popup queue: one popup at a time, the next one after it closes. */
@RunWith(RobolectricTestRunner.class)
public class PopupQueueManagerTest {
    @Test
    public void showsOnePopupAtATimeThenTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out as expired makes the login-expired popup the first one the queue shows.
        LoginManager.logout(LoginManager.LOGOUT_EXPIRED);
        Medal medal = new Medal();
        medal.setMedalName("连读七天");
        // The medal waits in MedalPopupDataManager until the queue reaches it.
        MedalPopupDataManager.getInstance().addMedal(medal);
        PopupQueueManager queue = PopupQueueManager.getInstance();
        // the queue starts idle: a medal popup an earlier test showed outside the queue marked it busy
        queue.dismissLater();
        // The main looper is idled after each queue call, so posted work, including the dialog
        // showing, has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        queue.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(queue.isBusy());

        queue.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A show call while busy opens nothing: the latest dialog is still the login one, and only
        // one dialog was shown.
        assertEquals(login, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Showing the login-expired popup has already cleared the expired flag.
        assertFalse(LoginManager.isLoginExpired());

        // The negative button closes the login dialog and frees the queue, which then shows the
        // next popup, the medal.
        login.findViewById(R.id.readeralert_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("连读七天", ((TextView) next.findViewById(R.id.tv_metal_homepage_pop_window_name)).getText().toString());
        // Showing the medal popup takes the medal out of MedalPopupDataManager, leaving none.
        assertNull(MedalPopupDataManager.getInstance().getFirstMedal());
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theReaderShowsTheLoginExpiredPopupOnceItsPageShows() throws Exception {
        PopupQueueManager.getInstance().dismissLater();
        shadowOf(Looper.getMainLooper()).idle();
        // The expired logout comes after the reset, so the reader has the login popup to show.
        LoginManager.logout(LoginManager.LOGOUT_EXPIRED);
        File book = tmp.newFile("popup.txt");
        StringBuilder text = new StringBuilder("第一章 开始\r\n");
        for (int i = 0; i < 40; i++) {
            text.append("这是第").append(i).append("段，天地玄黄，宇宙洪荒。\r\n");
        }
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // The reader gets the book through the filepath and filename extras: UTF-8 text with a
        // heading and forty lines.
        Intent intent = new Intent().putExtra("filepath", book.getPath()).putExtra("filename", book.getName());
        ActivityController<ReaderPageActivity> controller = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        ReaderPageActivity reader = controller.get();

        Dialog[] login = new Dialog[1];
        // Looks through every dialog shown so far for one still showing whose title is the
        // login_statelost text. The match is kept in a one-slot array because a lambda cannot
        // assign a local variable.
        waitFor("the login popup", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView title = d.isShowing() ? d.findViewById(R.id.readeralert_title) : null;
                if (title != null && reader.getString(R.string.login_statelost).equals(title.getText().toString())) {
                    login[0] = d;
                }
            }
            return login[0] != null;
        });
        login[0].findViewById(R.id.readeralert_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No medal was queued in this test, so closing the login popup leaves the queue idle.
        assertFalse(PopupQueueManager.getInstance().isBusy());
        // The reader is paused, stopped and destroyed so it does not outlive this test.
        controller.pause().stop().destroy();
    }
}
