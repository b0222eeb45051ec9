/*
 * Builds the filter popup's content in code: a vertical layout with, for each group, a title and a
 * horizontal row of choice TextViews. setData must be called after construction to fill it, and it
 * rebuilds everything from the model each time. A tap updates the model, redraws the whole popup
 * from it, and only then tells the listener, so the listener sees the new selection.
 */
package com.qq.reader.module.booklist.square.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;

/**
 * The square's filter popup: each group of the model with its choices in a row. Choosing one
 * selects it alone in its group and tells the listener.
 */
public class BookListSortPopup extends PopupWindow {
    public interface OnSortChangedListener {
        void onSortChanged(View view, BookListSortSelectModel model);
    }

    private final Activity mActivity;
    private final LinearLayout mContent;
    private OnSortChangedListener mListener;

    public BookListSortPopup(Activity activity) {
        super(activity);
        mActivity = activity;
        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // The padding is converted from 12 dip to pixels for the screen's density.
        int padding = DensityUtil.dip2px(12.0F);
        mContent.setPadding(padding, padding, padding, padding);
        setContentView(mContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with setFocusable, this lets a touch outside the window dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnSortChangedListener(OnSortChangedListener listener) {
        mListener = listener;
    }

    /** Shows the model's groups and choices. */
    public void setData(final BookListSortSelectModel model) {
        // Cleared first so a later call, such as the one a tap makes, replaces the old rows.
        mContent.removeAllViews();
        if (model == null) {
            return;
        }
        LinearLayout row = null;
        BookListSortSelectModel.SortGroup group = null;
        for (int i = 0; i < model.getSize(); i++) {
            final BookListSortSelectModel.SortItem item = model.get(i);
            // A new title and row start whenever the group reference changes. Because parseData
            // keeps a group's items together, each group gets one row; items of one group split
            // apart would get separate rows.
            if (item.group != group) {
                group = item.group;
                TextView title = new TextView(mActivity);
                title.setText(group.title);
                mContent.addView(title);
                row = new LinearLayout(mActivity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                mContent.addView(row);
            }
            TextView choice = new TextView(mActivity);
            choice.setText(item.label);
            choice.setSelected(item.selected);
            // The selected choice gets a different text color; setSelected also sets the view's
            // selected state.
            choice.setTextColor(item.selected ? 0xffe65051 : 0xff666666);
            int padding = DensityUtil.dip2px(8.0F);
            choice.setPadding(padding, padding, padding, padding);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the model in place, so whoever passed it in shares the new
                    // selection.
                    model.select(item);
                    setData(model);
                    if (mListener != null) {
                        mListener.onSortChanged(v, model);
                    }
                }
            });
            // row is never null here, because the first item's group always differs from the
            // starting null and so creates a row.
            row.addView(choice);
        }
    }
}
