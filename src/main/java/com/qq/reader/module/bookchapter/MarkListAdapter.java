/*
 * Keeps the chapters as plain objects in its own list, with the selected index and bought ids
 * beside them. getView reuses or creates a ChapterAdapterItem per row, pads it for the layout mode
 * and binds it with the subclass's title and note. Callers set the data and selection before the
 * list asks for rows.
 */
package com.qq.reader.module.bookchapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chapter list (local chapter marks or a server book's chapters) as rows of
 * {@link ChapterAdapterItem}: the row being played is marked, the rows are padded to the screen
 * mode's margins (mode 0, landscape: margins[0] left, margins[2] right). Subclasses say how a
 * chapter shows.
 */
public abstract class MarkListAdapter extends BaseAdapter {
    /**
     * setData copies the given elements into this list, so later changes to the caller's list do
     * not show here.
     */
    protected final List<Object> items = new ArrayList<>();
    protected List<Integer> boughtChapterIds = new ArrayList<>();
    private final int layoutMode;
    private final int[] margins;
    /**
     * -1 marks no row, since no position equals it.
     */
    private int selectedIndex = -1;

    protected MarkListAdapter(int layoutMode, int[] margins) {
        this.layoutMode = layoutMode;
        this.margins = margins;
    }

    public void setData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setData(Object[] data) {
        setData(data == null ? null : Arrays.asList(data));
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** The chapters the user has bought (their rows lose the not-bought note). */
    public void setBoughtChapterIds(List<Integer> ids) {
        // The caller's list is kept by reference, not copied. Null becomes an empty list, so
        // lookups never see null.
        boughtChapterIds = ids == null ? new ArrayList<Integer>() : ids;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The chapter at the position, null beyond the list. */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterAdapterItem row = convertView instanceof ChapterAdapterItem ? (ChapterAdapterItem) convertView
                : new ChapterAdapterItem(parent.getContext());
        int pad = row.getPaddingTop();
        // Only mode 0 with at least three margins changes the sides, and margins[1] is never read.
        // E.g. {24, 0, 16} gives 24 left and 16 right, with top and bottom padding unchanged.
        if (layoutMode == 0 && margins != null && margins.length > 2) {
            row.setPadding(margins[0], pad, margins[2], pad);
        }
        Object item = items.get(position);
        row.bind(getTitle(item), getNote(item), position == selectedIndex);
        return row;
    }

    protected abstract String getTitle(Object item);

    /** A note beside the title (none by default). */
    protected String getNote(Object item) {
        return null;
    }
}
