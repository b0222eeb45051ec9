/*
 * Keeps its own copy of the items and inflates layoutId for every row. Each bind goes to the
 * converter with the row's holder, item and position.
 */
package com.qq.reader.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A list adapter of one row layout whose rows an {@link ItemConverter} binds. */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int layoutId;
    private final ItemConverter<T> converter;
    /**
     * Filled only by setData, which copies. Later changes to the caller's list do not show until
     * setData is called again.
     */
    private final List<T> data = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, int layoutId, ItemConverter<T> converter) {
        this.context = context;
        this.layoutId = layoutId;
        this.converter = converter;
    }

    public void setData(List<T> items) {
        data.clear();
        // Null empties the list instead of failing.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. Every row is a RecyclerViewHolder, so a converter may cast the
        // holder it gets to that type.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        converter.convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
