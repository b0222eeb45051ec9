/*
 * Builds the feedback category list once, in the constructor, from a string-array resource, and
 * shows each category's title in a feedback_item row. Items are JSON objects, so callers read the
 * type and title from getItem.
 */
package com.qq.reader.module.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * The feedback categories: one row per entry of R.array.feedback_types ("type|title"); each item
 * is a JSONObject with "type" and "title", as FeedBackActivity reads it.
 */
public class FeedBackAdapter extends BaseAdapter {
    private final Context context;
    private final JSONObject[] items;

    public FeedBackAdapter(Context context) {
        this.context = context;
        String[] entries = context.getResources().getStringArray(R.array.feedback_types);
        items = new JSONObject[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Splits at the first bar only: "2|Bug|crash" gives type "2" and title "Bug|crash". An
            // entry with no bar uses its whole text for both.
            String[] parts = entries[i].split("\\|", 2);
            items[i] = new JSONObject();
            try {
                items[i].put("type", parts[0]).put("title", parts.length > 1 ? parts[1] : parts[0]);
            } catch (Exception e) {
                // A failed put leaves that item as an empty JSONObject rather than stopping the
                // list.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the items never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; a recycled row just gets its
            // title replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.feedback_item_title)).setText(items[position].optString("title"));
        return convertView;
    }
}
