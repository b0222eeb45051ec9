/*
 * Lays out a node as three children in a row: the left line, the title and the right line.
 * setViewStatus colours both lines and picks the title background. setBeginViewStatus and
 * setEndViewStatus trim the ends of the line, and title taps go to the listener that is set at the
 * moment of the tap.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.usercenter.model.PrivilegeTitle;
import com.ixlefen.fangtang.R;

/**
 * A node of the level line: a line to the left, the level's title and a line to the right. A level
 * the user has reached shows as arrived; the start node shows no title, the end node no right line.
 */
public class PrivilegeLineView extends LinearLayout {
    public interface IClickListener {
        void onClick();
    }

    private final TextView mTitleView;
    private final View mLeftLine;
    private final View mRightLine;
    /**
     * Stays false until setViewStatus runs, so isArrived reads false for a node that was never
     * given a status.
     */
    private boolean mArrived;
    private IClickListener mListener;

    public PrivilegeLineView(Context context, PrivilegeTitle title, int lineWidth) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftLine = new View(context);
        mRightLine = new View(context);
        mTitleView = new TextView(context);
        mTitleView.setText(title.title);
        mTitleView.setGravity(Gravity.CENTER);
        // Each side line takes half of lineWidth, so the facing lines of two neighbouring nodes
        // join into one full lineWidth. For example, lineWidth 120 gives two 60 px lines, each 4
        // px high.
        addView(mLeftLine, new LayoutParams(lineWidth / 2, 4));
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRightLine, new LayoutParams(lineWidth / 2, 4));
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    /** The user's level against the node's: reached levels show as arrived. */
    public void setViewStatus(int userLevel, int groupLevel) {
        // Equality counts as arrived: user level 3 against node level 3 gives the arrived colour
        // and background.
        mArrived = userLevel >= groupLevel;
        int color = getResources().getColor(mArrived ? R.color.privilege_line_arrived : R.color.privilege_line_unarrived);
        mLeftLine.setBackgroundColor(color);
        mRightLine.setBackgroundColor(color);
        mTitleView.setBackgroundResource(mArrived ? R.drawable.round_privlege_title_arrive_bg
                : R.drawable.round_privlege_title_unarrive_bg);
    }

    /** The start of the line: no title, no line to the left. */
    public void setBeginViewStatus() {
        // INVISIBLE keeps the line's space, so the title stays in the same place as on the other
        // nodes.
        mLeftLine.setVisibility(INVISIBLE);
        // The text stays and only the background goes. setViewStatus sets the background again, so
        // this must be called after setViewStatus.
        mTitleView.setBackgroundResource(0);
    }

    /** The end of the line: no line to the right. */
    public void setEndViewStatus() {
        // setViewStatus never touches visibility, so this can be called before or after it.
        mRightLine.setVisibility(INVISIBLE);
    }

    public void setIClickListener(IClickListener listener) {
        mListener = listener;
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public boolean isArrived() {
        return mArrived;
    }
}
