/*
 * Flattens the filter groups into one ordered list of items. Each item points back to the single
 * SortGroup object of its group, so items of one group are matched by reference and stay next to
 * each other in server order. The popup reads items by index and calls select when the user taps
 * one.
 */
package com.qq.reader.module.booklist.square.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The book-list square's filter: the server's searchParams, groups of choices
 * ([{key, title, items: [{value, label, selected}]}]), flattened into one list of items.
 */
public class BookListSortSelectModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class SortGroup implements Serializable {
        private static final long serialVersionUID = 1L;
        public String key;
        public String title;
    }

    public static class SortItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public SortGroup group;
        public String value;
        public String label;
        public boolean selected;
    }

    private final List<SortItem> items = new ArrayList<>();

    /** Takes the groups and the server's choices, in place of what the model held. */
    public void parseData(JSONArray searchParams) {
        // Cleared first so parsing again replaces the items instead of appending to them.
        items.clear();
        for (int i = 0; searchParams != null && i < searchParams.length(); i++) {
            JSONObject obj = searchParams.optJSONObject(i);
            // Entries that are not objects are skipped. A group with no items adds nothing, so it
            // never shows in the popup.
            if (obj == null) {
                continue;
            }
            // One SortGroup instance per JSON group; both select and the popup's row grouping
            // compare these instances by reference.
            SortGroup group = new SortGroup();
            group.key = obj.optString("key");
            group.title = obj.optString("title");
            JSONArray array = obj.optJSONArray("items");
            for (int j = 0; array != null && j < array.length(); j++) {
                JSONObject o = array.optJSONObject(j);
                if (o == null) {
                    continue;
                }
                SortItem item = new SortItem();
                item.group = group;
                item.value = o.optString("value");
                item.label = o.optString("label");
                // optBoolean gives false when the flag is missing. Parsing keeps whatever the
                // server marks, even several selected items in one group or none at all.
                item.selected = o.optBoolean("selected");
                items.add(item);
            }
        }
    }

    public int getSize() {
        return items.size();
    }

    public SortItem get(int index) {
        return items.get(index);
    }

    /** Chooses item alone in its group. */
    public void select(SortItem item) {
        // Compares groups by reference. For group A holding a1 (selected) and a2, and group B
        // holding b1 (selected), select(a2) leaves a1 false, a2 true and b1 untouched.
        for (SortItem other : items) {
            if (other.group == item.group) {
                other.selected = other == item;
            }
        }
    }
}
