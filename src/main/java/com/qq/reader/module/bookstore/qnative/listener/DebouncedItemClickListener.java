/*
 * Applies the same one-second gate to list item clicks, passing parent, view, position and id
 * unchanged to onDebouncedItemClick.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime;
    public DebouncedItemClickListener() {
        this.lastClickTime = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long curtime = Calendar.getInstance().getTimeInMillis();
        // One timestamp covers every row, so tapping a different row within a second is also
        // ignored.
        if ((curtime - this.lastClickTime) > 1000) { // 距离上次点击已超过1秒
            // 更新时间戳
            this.lastClickTime = curtime;
            // 执行实际的OnItemClick回调
            onDebouncedItemClick(parent, view, position, id);
        }
    }

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
