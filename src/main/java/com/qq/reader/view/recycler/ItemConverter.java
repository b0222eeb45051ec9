/*
 * Called from onBindViewHolder on every bind, including recycled rows, so it must set every view
 * it uses.
 */
package com.qq.reader.view.recycler;

import android.support.v7.widget.RecyclerView;

/** Binds one item of a {@link BaseRecyclerAdapter} to its row. */
public interface ItemConverter<T> {
    void convert(RecyclerView.ViewHolder viewHolder, T item, int position);
}
