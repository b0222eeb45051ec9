package com.qq.reader.view.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popup queue: one popup at a time, the next one after it closes. */
@RunWith(RobolectricTestRunner.class)
public class PopupQueueManagerTest {
    @Test
    public void showsOnePopupAtATimeThenTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.logout(LoginManager.LOGOUT_EXPIRED);
        Medal medal = new Medal();
        medal.setMedalName("连读七天");
        MedalPopupDataManager.getInstance().addMedal(medal);
        PopupQueueManager queue = PopupQueueManager.getInstance();
        // the queue starts idle: a medal popup an earlier test showed outside the queue marked it busy
        queue.dismissLater();
        shadowOf(Looper.getMainLooper()).idle();

        queue.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(queue.isBusy());

        queue.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(LoginManager.isLoginExpired());

        login.findViewById(R.id.readeralert_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("连读七天", ((TextView) next.findViewById(R.id.tv_metal_homepage_pop_window_name)).getText().toString());
        assertNull(MedalPopupDataManager.getInstance().getFirstMedal());
    }
}
