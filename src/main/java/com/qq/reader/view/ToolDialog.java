/*
 * Builds a horizontal row of text items, each remembered by id in items so later calls can show,
 * hide, retitle or recolour it. The constructor decides which items exist from whether the book is
 * loaded, whether a mark exists and the book source; later calls only change existing items. Taps
 * go to the ItemClickListener with the item id. When a reader panel has taken the bar as its view,
 * show puts the bar back into this dialog first.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.framework.mark.Mark;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reader's top tool bar shown with the menu: back (1000), more (1003), the reward vote
 * screen (1008), the linked audio book (1009, once {@link #setNewDot} says there is one) and, for an
 * online book, the others' ideas switch (1010). A tap goes to the {@link ItemClickListener}.
 */
public class ToolDialog extends BaseDialog implements ReaderPanelContent {

    public interface ItemClickListener {
        void onItemClick(int which, View view);
    }

    private final LinearLayout bar;
    /**
     * Insertion order matches the bar's order, so loops over the values touch items left to right.
     * Lookups by an id that was never added return null and are skipped.
     */
    private final Map<Integer, TextView> items = new LinkedHashMap<>();
    private ItemClickListener itemClickListener;
    /**
     * Starts false, so the constructor's updateIdeaState call paints the day colours until
     * setNightMode says otherwise.
     */
    private boolean nightMode;

    public ToolDialog(Activity activity, int bookSource, boolean bookLoaded, Mark mark, int ideaState) {
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        initDialog(activity, bar, 0, false, false, true);
        // Needs the window that initDialog has just set up, and places the bar at the top of the
        // screen.
        getWindow().setGravity(Gravity.TOP);
        addItem(1000, R.string.readview_tool_back);
        if (bookLoaded) {
            addItem(1008, R.string.readview_tool_reward);
            // Added hidden, so it takes no space until setNewDot(true) shows it.
            addItem(1009, R.string.readview_tool_audio).setVisibility(View.GONE);
            if (mark != null) {
                // A 1004 item appears only when a mark was given; otherwise it is absent from the
                // bar.
                addItem(1004, R.string.readview_tool_private);
            }
            if (bookSource == 1) {
                addItem(1010, R.string.readview_tool_idea_on);
            }
        }
        addItem(1003, R.string.readview_tool_more);
        updateIdeaState(ideaState, nightMode);
    }

    private TextView addItem(final int id, int titleId) {
        TextView item = new TextView(getActivity());
        item.setText(titleId);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 24, 0, 24);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(id, v);
                }
            }
        });
        // Width 0 with weight 1 gives every visible item an equal share of the bar's width.
        bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        items.put(id, item);
        return item;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows the ideas item by the state: 0 the book has no ideas (hidden), 1 shown, 2 hidden. */
    public void updateIdeaState(int ideaState, boolean night) {
        TextView idea = items.get(1010);
        if (idea != null) {
            // Has effect only when the 1010 item exists, that is, for a loaded book with source 1.
            // States 1 and 2 both show it and differ only in title.
            idea.setVisibility(ideaState == 0 ? View.GONE : View.VISIBLE);
            idea.setText(ideaState == 2 ? R.string.readview_tool_idea_off : R.string.readview_tool_idea_on);
        }
        setNightMode(night);
    }

    /** A red dot on the audio item: the book has a linked audio book, so the item shows. */
    public void setNewDot(boolean show) {
        TextView audio = items.get(1009);
        if (audio != null) {
            audio.setVisibility(show ? View.VISIBLE : View.GONE);
            audio.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.readview_red_dot : 0, 0);
        }
    }

    /** Items take taps only while the bar is active. */
    public void setActive(boolean active) {
        for (TextView item : items.values()) {
            item.setEnabled(active);
        }
    }

    /** The bar's visibility (a View visibility: VISIBLE, INVISIBLE or GONE). */
    public void setState(int visibility) {
        bar.setVisibility(visibility);
    }

    /** While a panel is open over the bar, its "more" item shows selected. */
    public void setPanelExpanded(boolean expanded) {
        TextView more = items.get(1003);
        if (more != null) {
            more.setSelected(expanded);
        }
    }

    /** Takes the bar back when a panel held it. */
    @Override
    public void show() {
        // A panel that took the bar through getPanelView has it as its child. When the panel has
        // let go, the parent is null and the bar goes back into this dialog before showing.
        if (bar.getParent() == null) {
            dialog.setContentView(bar);
        }
        super.show();
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        // Recolours the bar and every item, hidden ones too, so items shown later already match
        // the mode.
        bar.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFF7F7F7);
        for (TextView item : items.values()) {
            item.setTextColor(night ? 0xFF8A8A8A : Color.DKGRAY);
        }
    }

    @Override
    public View getPanelView() {
        return bar;
    }
}
