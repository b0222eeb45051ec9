/*
 * Shows four checkboxes whose ticks are written straight to AppConfig.NightModeConfig and then
 * reported to the OnActionListener with the switch's action number. A tap goes from the checkbox
 * listener to save, which writes the config and then calls the listener. updateViews goes the
 * other way: it reads the stored values back into the boxes, and the updating flag keeps those
 * programmatic ticks from being saved or reported again. reset forces single pages without
 * scrolling and then refreshes the boxes the same way.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;

/**
 * More reading settings, each a switch kept in the reading settings at once: night mode (action
 * 0), night mode by the clock (1), scrolling instead of pages (2) and two pages side by side (3).
 * The {@link OnActionListener} hears the action; the reader applies the rest when the dialog
 * closes.
 */
public class SettingsView extends BaseDialog {

    public interface OnActionListener {
        void onAction(int action);
    }

    private final CheckBox night;
    private final CheckBox autoNight;
    private final CheckBox scroll;
    private final CheckBox twoPages;
    private OnActionListener onActionListener;
    /**
     * True only inside updateViews. setChecked fires the change listeners, so without this flag
     * each refresh would rewrite the same values and send four actions to the listener.
     */
    private boolean updating;

    public SettingsView(final Activity activity, OnlineReadService onlineReadService, OnlineChapter2 chapter) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(32, 24, 32, 24);
        // The book name title appears only when the service and its online tag are both present;
        // otherwise the dialog starts with the night switch.
        if (onlineReadService != null && onlineReadService.getOnlineTag() != null) {
            TextView title = new TextView(activity);
            title.setText(onlineReadService.getOnlineTag().getBookName());
            root.addView(title);
        }
        night = addSwitch(root, R.string.readview_night, 0);
        autoNight = addSwitch(root, R.string.readview_auto_night, 1);
        scroll = addSwitch(root, R.string.readview_scroll_mode, 2);
        twoPages = addSwitch(root, R.string.readview_two_pages, 3);
        initDialog(activity, root, 0, true, true, true);
    }

    /**
     * Each box carries its own action number into the listener, so one save method serves all four
     * switches.
     */
    private CheckBox addSwitch(LinearLayout root, int title, final int action) {
        CheckBox box = new CheckBox(root.getContext());
        box.setText(title);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!updating) {
                    save(action, checked);
                }
            }
        });
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    /**
     * Maps the tick to each setting's stored form: scrolling is read mode 1 (pages 0), and two
     * pages is view mode 2 (single 1). For example, unticking two pages stores view mode 1. The
     * listener is told after the write, so it can read the new value.
     */
    private void save(int action, boolean on) {
        Activity a = getActivity();
        switch (action) {
            // Night mode and auto night each keep both the in-memory flag and the saved value in
            // step.
            case 0:
                AppConfig.NightModeConfig.nightMode = on;
                AppConfig.NightModeConfig.saveNightMode(a, on);
                break;
            case 1:
                AppConfig.NightModeConfig.autoNightMode = on;
                AppConfig.NightModeConfig.setAutoNightMode(a, on);
                break;
            case 2:
                AppConfig.NightModeConfig.setReadMode(a, on ? 1 : 0);
                break;
            case 3:
                AppConfig.NightModeConfig.setViewMode(a, on ? 2 : 1);
                break;
            default:
                break;
        }
        if (onActionListener != null) {
            onActionListener.onAction(action);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    /** The read mode goes back to single pages (a book that lays its own pages out can't scroll). */
    public void reset() {
        // Goes through updateViews, so the boxes change without save being called and the listener
        // hears nothing of this reset.
        AppConfig.NightModeConfig.setReadMode(getActivity(), 0);
        AppConfig.NightModeConfig.setViewMode(getActivity(), 1);
        updateViews();
    }

    /** Shows the dialog, first with the settings as kept now when refresh is true. */
    public void show(boolean refresh) {
        if (refresh) {
            updateViews();
        }
        show();
    }

    /** Shows the settings as they are kept now. */
    public void updateViews() {
        Activity a = getActivity();
        updating = true;
        night.setChecked(AppConfig.NightModeConfig.readNightMode(a));
        autoNight.setChecked(AppConfig.NightModeConfig.isAutoNightMode(a));
        // Read back with the same encoding save writes: scroll is ticked only for read mode 1, and
        // two pages only for view mode 2.
        scroll.setChecked(AppConfig.NightModeConfig.getReadMode(a) == 1);
        twoPages.setChecked(AppConfig.NightModeConfig.getViewMode(a) == 2);
        updating = false;
    }
}
