/*
 * Keeps a list of items and rebuilds every row after each change, so the rows always match the
 * items and the selected id. Each row's click asks the listener and cancels the dialog unless the
 * listener answers true. show places the window at the top of the screen, optionally pushed below
 * the title bar, before showing it.
 */
package com.qq.reader.view.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under the title bar of a web or tabbed screen: one row per item (id, title,
 * extra data), one of them marked selected. A tap on a row reports its id; the menu closes unless
 * the listener returns true.
 */
public class WebPopupMenu extends BaseDialog {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int id, Bundle item);
    }

    private static class Item {
        int id;
        String title;
        /**
         * Handed back to the listener unchanged when the row is tapped; it may be null.
         */
        Bundle data;
    }

    private final List<Item> items = new ArrayList<>();
    private final LinearLayout list;
    private OnMenuItemClickListener listener;
    /**
     * -1 means no row is highlighted, unless an item itself uses id -1.
     */
    private int selectedId = -1;

    public WebPopupMenu(Activity activity, int layoutId) {
        initDialog(activity, null, layoutId, STYLE_CENTER, true);
        // A tap outside the menu also closes it.
        dialog.setCanceledOnTouchOutside(true);
        list = (LinearLayout) rootView.findViewById(R.id.webpage_popup_menu_list);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    /**
     * Each add rebuilds every row, so adding n items one by one builds n(n+1)/2 rows in total; for
     * example, 4 items build 10.
     */
    public void addItem(int id, String title, Bundle data) {
        Item item = new Item();
        item.id = id;
        item.title = title;
        item.data = data;
        items.add(item);
        rebuild();
    }

    public void clearItems() {
        items.clear();
        selectedId = -1;
        rebuild();
    }

    /**
     * An id with no matching item leaves every row unhighlighted.
     */
    public void setSelected(int id) {
        selectedId = id;
        rebuild();
    }

    public int getItemCount() {
        return items.size();
    }

    /** Shows the menu at the top of the screen, under the title bar when underTitle. */
    public void show(boolean underTitle) {
        // Without a window the menu opens at the dialog's default position.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.TOP;
            // Offset in pixels from the top; 0 puts the menu flush with the top edge.
            lp.y = underTitle ? activity.getResources().getDimensionPixelSize(R.dimen.common_dp_40) : 0;
            dialog.getWindow().setAttributes(lp);
        }
        show();
    }

    private void rebuild() {
        list.removeAllViews();
        for (final Item item : items) {
            TextView row = new TextView(list.getContext());
            row.setText(item.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 16dp in pixels: at a density of 3, rows get 48px of side padding and 24px top and
            // bottom.
            int pad = (int) (16 * list.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setTextColor(item.id == selectedId ? 0xffe65051 : 0xff333333);
            row.setSelected(item.id == selectedId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener counts as false, so the menu then closes on every tap.
                    boolean keep = listener != null && listener.onMenuItemClick(item.id, item.data);
                    if (!keep) {
                        cancel();
                    }
                }
            });
            // Rows fill the list's width, so the whole line is tappable.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
