/*
 * Lays the system emoticons out as image cells in a seven-column grid, in list order, with a
 * delete key in the next cell; the eight emoticons fill one row and start a second, where delete
 * follows. Taps, long presses and the end of a touch become listener calls. One field remembers
 * the held emoticon from the long press until the finger lifts.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.DensityUtil;

/** The panel of system emoticons, with a delete key after them. */
public class SystemEmoticonPanel extends GridLayout {
    private static final int COLUMNS = 7;
    private final EmoticonPanelListener listener;
    private Emoticon held;

    public SystemEmoticonPanel(Context context, EmoticonPanelListener listener) {
        super(context);
        this.listener = listener;
        setColumnCount(COLUMNS);
        // Converted from dp so cells keep one physical size across screens; each cell is 28dp plus
        // 8dp padding on every side, 44dp square.
        int size = DensityUtil.dip2px(28);
        int pad = DensityUtil.dip2px(8);
        for (final Emoticon e : Emoticon.SYSTEM) {
            ImageView cell = new ImageView(context);
            cell.setImageDrawable(e.getDrawable(size));
            cell.setPadding(pad, pad, pad, pad);
            cell.setContentDescription(e.getCode());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemEmoticonPanel.this.listener != null) {
                        SystemEmoticonPanel.this.listener.onEmoticonClicked(e);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // held is set before the listener is asked, so the release is reported even
                    // when the listener declines the long press.
                    held = e;
                    return SystemEmoticonPanel.this.listener != null
                            && SystemEmoticonPanel.this.listener.onEmoticonLongPressed(e);
                }
            });
            cell.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // Only a lift or cancel after a long press reports a release, and only once,
                    // since held is cleared first; plain taps leave held null and report nothing.
                    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && held != null) {
                        Emoticon released = held;
                        held = null;
                        if (SystemEmoticonPanel.this.listener != null) {
                            SystemEmoticonPanel.this.listener.onEmoticonReleased(released);
                        }
                    }
                    // Returning false lets the cell's own click and long-click handling still see
                    // the touch.
                    return false;
                }
            });
            addView(cell);
        }
        TextView delete = new TextView(context);
        delete.setText("⌫");
        delete.setGravity(Gravity.CENTER);
        delete.setPadding(pad, pad, pad, pad);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemEmoticonPanel.this.listener != null) {
                    SystemEmoticonPanel.this.listener.onDeleteClicked();
                }
            }
        });
        addView(delete);
    }
}
