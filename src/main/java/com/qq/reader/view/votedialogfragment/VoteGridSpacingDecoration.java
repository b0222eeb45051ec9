/*
 * Spaces grid cells: each cell gets `spacing` on top except in the first row, a 5-pixel bottom
 * inset in the last row, and a horizontal inset split so every column carries the same total side
 * padding. Rows are worked out from the adapter position and the parent's current child count.
 */
package com.qq.reader.view.votedialogfragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VoteGridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    public VoteGridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = spacing;
        int adapterPosition = parent.getChildAdapterPosition(view);
        int adapterChildCount = parent.getChildCount();
        if (isFirstRow(adapterPosition)) {
            outRect.top = 0;
        }
        //最后一行 adapter的序号和子项数量之差不大于span的数量
        if (isLastRow(adapterPosition, adapterChildCount)) {
            outRect.bottom = 5;
        }
        if (spanCount > 0 && spanCount != Integer.MAX_VALUE) {
            // With spanCount 3 and spacing 30, avgXpad is 20, so column 0 gets left 0 and right
            // 20, column 1 gets 10 and 10, and column 2 gets 20 and 0.
            float avgXpad = (spanCount - 1) * spacing * 1.f / spanCount;
            outRect.left = (int)(adapterPosition % spanCount * (spacing - avgXpad));
            outRect.right = (int)(avgXpad - adapterPosition % spanCount * (spacing - avgXpad));
        }
    }

    boolean isFirstRow(int adapterPosition) {
        return adapterPosition < spanCount;
    }

    boolean isLastRow(int adapterPosition, int adapterChildCount) {
        return adapterChildCount - adapterPosition <= spanCount;
    }
}
