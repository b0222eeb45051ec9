/*
 * Builds a vertical list of text rows inside a dialog window with a fixed width, anchored at the
 * end edge: at the top when position is 1 and at the bottom otherwise. addItem creates each row,
 * stores it with its icon ids in items and draws it through bind. updateItem and setNightMode
 * redraw rows through the same bind, which reads the shared nightMode flag to pick the icon and
 * text colour. A row tap cancels the dialog before the listener hears the id, while
 * performMenuItemClick reaches the same listener without touching the dialog.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.view.menu.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A small drop-down menu of items with an icon (a day and a night one) and a title, at the top
 * end of the screen (position 1) or at the bottom end. A tap closes it and reports the item's id.
 */
public class MenuView extends BaseDialog {
    private final LinearLayout list;
    /**
     * Upper bound on rows; addItem ignores further calls once items holds this many.
     */
    private final int maxItems;
    private final List<Item> items = new ArrayList<>();
    private OnMenuItemClickListener menuItemClickListener;
    private boolean nightMode;

    /**
     * One row: its id, its view and both icon resource ids, which are kept so a mode switch can
     * redraw the row.
     */
    private static class Item {
        int id;
        int icon;
        int nightIcon;
        TextView view;
    }

    public MenuView(Activity activity, int maxItems, int width, int position) {
        this.maxItems = maxItems;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        initDialog(activity, list, 0, false, false, false);
        Window window = getWindow();
        if (window != null) {
            // Any position value other than 1 lands at the bottom.
            window.setGravity((position == 1 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.END);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setEnableNightMask(boolean enable) {
        getNightModeUtil().setUseNightMask(enable);
    }

    /** Adds an item unless the menu is full. */
    public void addItem(String title, int icon, int nightIcon, final int id, boolean isNew) {
        // When the menu is full the call is dropped silently, so later updateItem calls for that
        // id find nothing.
        if (items.size() >= maxItems) {
            return;
        }
        Item item = new Item();
        item.id = id;
        item.view = new TextView(getActivity());
        item.view.setPadding(32, 24, 32, 24);
        item.view.setCompoundDrawablePadding(16);
        item.view.setGravity(Gravity.CENTER_VERTICAL);
        item.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first, so the listener runs after the menu starts
                // closing; its boolean result is ignored here.
                cancel();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(id);
                }
            }
        });
        list.addView(item.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        items.add(item);
        // Rows added after setNightMode(true) are drawn in night style at once, because bind reads
        // nightMode.
        bind(item, title, icon, nightIcon);
    }

    /** Changes the title and icons of the item with this id. */
    public void updateItem(String title, int icon, int nightIcon, int id, boolean isNew) {
        // Only the first row with a matching id changes; an unknown id does nothing.
        for (Item item : items) {
            if (item.id == id) {
                bind(item, title, icon, nightIcon);
                return;
            }
        }
    }

    private void bind(Item item, String title, int icon, int nightIcon) {
        item.icon = icon;
        item.nightIcon = nightIcon;
        item.view.setText(title);
        // Picks nightIcon when nightMode is set and icon otherwise, so both must be valid drawable
        // ids.
        Drawable d = getActivity().getResources().getDrawable(nightMode ? nightIcon : icon);
        item.view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        item.view.setTextColor(nightMode ? 0xFF8A8A8A : 0xFF333333);
    }

    /** Acts as a tap on the item with this id would; false when nothing handled it. */
    public boolean performMenuItemClick(int id) {
        // Returns the listener's own answer, or false with no listener; unlike a row tap, this
        // does not cancel the dialog.
        return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(id);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        list.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFFFFFFF);
        for (Item item : items) {
            // The title is read back from the row's view, so each row keeps its text while its
            // icon and colour switch.
            bind(item, item.view.getText().toString(), item.icon, item.nightIcon);
        }
    }
}
