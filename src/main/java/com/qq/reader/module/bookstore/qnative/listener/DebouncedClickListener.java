/*
 * Wraps a click listener so that onDebouncedClick runs only when more than 1000 ms have passed
 * since the last accepted click.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    public DebouncedClickListener() {
        this.lastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        long curtime = Calendar.getInstance().getTimeInMillis();
        // Ignored clicks don't move the timestamp: for clicks at 0, 800 and 1200 ms, only the
        // first and last run.
        if ((curtime - this.lastClickTime) > 1000) { // 距离上次点击已超过1秒
            // 更新时间戳
            this.lastClickTime = curtime;
            // 执行实际的OnClick回调
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
