/*
 * Builds a list of timer lengths from MINUTES. A tap either cancels the timer of the given type or
 * starts it with the listener, then closes the dialog. The listener goes to TimerManager, which
 * calls it back.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qq.reader.common.utils.TimerManager;

/**
 * Lets the user set a sleep timer of one kind (see {@link TimerManager}): off, or a number of
 * minutes. The listener hears the timer start, tick, end or be cancelled.
 */
public class TimerDialog extends Dialog {
    /**
     * Choices in minutes. 0 is the row that switches the timer off; every other value is labelled
     * as its number of minutes.
     */
    private static final int[] MINUTES = {0, 15, 30, 60, 90};

    public interface TimerListener {
        void onTimerFinish();

        void onTimerCancel();

        void onTimerTick(long timerRemain);

        void onTimerStart();
    }

    public TimerDialog(Activity activity, final TimerListener listener, final int type) {
        super(activity);
        setTitle("定时关闭");
        String[] items = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            items[i] = MINUTES[i] == 0 ? "不开启" : MINUTES[i] + "分钟";
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MINUTES[position] == 0) {
                    TimerManager.cancelTimer(type);
                } else {
                    // Converted to milliseconds; for example, 30 minutes gives 1,800,000.
                    TimerManager.startTimer(type, MINUTES[position] * 60000L, listener);
                }
                dismiss();
            }
        });
        setContentView(list);
    }
}
