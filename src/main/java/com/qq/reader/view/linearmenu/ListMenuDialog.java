/*
 * Keeps items in three lists indexed alike (ids, texts and arguments), which addItem and
 * clearItems change together. The adapter reads those lists directly, so changing them and calling
 * notifyDataSetChanged is enough to update a showing menu. The adapter and click handler are built
 * lazily on the first show through initList. A tap looks up the row's id and arguments, hands them
 * to the listener and cancels the dialog.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of text items at the bottom of the screen. Each item has an id, a text and optional
 * arguments; a tap reports the item's id and arguments to the select listener and closes the menu.
 * Subclasses may set up the list themselves by overriding {@link #initList}.
 */
public class ListMenuDialog extends BaseDialog {
    /** Hears the chosen item; the return value is not used by the menu. */
    public interface OnReasonSelectListener {
        boolean onSelect(int id, Bundle args);
    }

    protected Context context;
    protected ListView listView;
    protected TextListAdapter listAdapter;
    /**
     * These three lists must stay the same length, because rows and taps read all three at one
     * index; subclasses that write them directly have to keep them in step.
     */
    protected List<Integer> itemIds = new ArrayList<>();
    protected List<String> itemTexts = new ArrayList<>();
    protected List<Bundle> itemArgs = new ArrayList<>();
    protected OnReasonSelectListener onReasonSelectListener;

    public ListMenuDialog(Activity activity) {
        context = activity;
        initDialog(activity, null, R.layout.linearmenu_list, STYLE_BOTTOM, true);
        listView = (ListView) findViewById(R.id.linearmenu_list);
    }

    /** Binds the items to the list (done once, before the menu shows, unless a subclass did). */
    public void initList() {
        listAdapter = new TextListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound guards against a row that no longer has an item. A tap always closes
                // the menu, with or without a listener.
                if (onReasonSelectListener != null && position < itemIds.size()) {
                    onReasonSelectListener.onSelect(itemIds.get(position), itemArgs.get(position));
                }
                cancel();
            }
        });
    }

    @Override
    public void show() {
        // A subclass that set listAdapter in its own initList is not set up again.
        if (listAdapter == null) {
            initList();
        }
        super.show();
    }

    public void addItem(int id, String text, Bundle args) {
        itemIds.add(id);
        itemTexts.add(text);
        itemArgs.add(args);
        // Before the first show no adapter exists, and initList will read the lists as they are at
        // that point.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        itemIds.clear();
        itemTexts.clear();
        itemArgs.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** The text of the item with this id, or null. */
    public String getItemText(int id) {
        // indexOf compares boxed ids by value; with duplicate ids, the first item's text wins.
        int index = itemIds.indexOf(id);
        return index < 0 ? null : itemTexts.get(index);
    }

    public void setOnReasonSelectListener(OnReasonSelectListener listener) {
        onReasonSelectListener = listener;
    }

    /**
     * Same as setOnReasonSelectListener.
     */
    public void setListener(OnReasonSelectListener listener) {
        setOnReasonSelectListener(listener);
    }

    /** One row per item: its text; the row's id is the item's id. */
    public class TextListAdapter extends BaseAdapter {
        protected final Context mContext;

        public TextListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Counted from the texts, so the row count follows whatever addItem added.
            return itemTexts.size();
        }

        @Override
        public Object getItem(int position) {
            return itemTexts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Makes the id passed to onItemClick the item's own id rather than its position.
            return itemIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a TextView; otherwise it inflates a new one from
            // linearmenu_item.
            TextView text = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) View.inflate(mContext, R.layout.linearmenu_item, null);
            text.setText(itemTexts.get(position));
            // The arguments ride along as the row's tag.
            text.setTag(itemArgs.get(position));
            return text;
        }
    }
}
