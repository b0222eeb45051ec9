/*
 * Caches findViewById results per id, so converters can look views up on every bind cheaply.
 */
package com.qq.reader.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/** A row of a {@link BaseRecyclerAdapter}; remembers the views it looked up. */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * An id that is not in the row caches null, and since null reads as a miss, that lookup
     * repeats on every call.
     */
    public View getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }
}
