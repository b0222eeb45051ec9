package com.qq.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.qq.reader.common.utils.SleepTimer;
import com.qq.reader.common.utils.TimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reading-aloud player's sleep timer, set from its dialog. */
@RunWith(RobolectricTestRunner.class)
public class TimerDialogTest {
    private final List<String> events = new ArrayList<>();
    private final TimerDialog.TimerListener listener = new TimerDialog.TimerListener() {
        @Override
        public void onTimerFinish() {
            events.add("finish");
        }

        @Override
        public void onTimerCancel() {
            events.add("cancel");
        }

        @Override
        public void onTimerTick(long timerRemain) {
        }

        @Override
        public void onTimerStart() {
            events.add("start");
        }
    };

    @Test
    public void fifteenMinutesCountDownAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerDialog dialog = new TimerDialog(activity, listener, 2);
        dialog.show();
        ListView rows = findList(dialog);
        rows.performItemClick(null, 1, 1);
        SleepTimer timer = TimerManager.getTimer(2);
        assertTrue(timer.isRunning());
        assertEquals("15:00", TimerManager.formatTime(timer.getRemainTime()));
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals("05:00", TimerManager.formatTime(timer.getRemainTime()));
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertFalse(timer.isRunning());
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void offCancelsTheRunningTimer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerDialog dialog = new TimerDialog(activity, listener, 2);
        dialog.show();
        findList(dialog).performItemClick(null, 3, 3);
        dialog.show();
        findList(dialog).performItemClick(null, 0, 0);
        assertEquals(null, TimerManager.getTimer(2));
        assertEquals("[start, cancel]", events.toString());
    }

    private static ListView findList(TimerDialog dialog) {
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }
}
