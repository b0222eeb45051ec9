/*
 * Builds one text row per item of a PrivilegeGroup, all in the constructor. Nothing rebuilds the
 * rows later, so a new group or a new user level needs a new view. Each click is passed on to the
 * listener that is set at the moment of the click.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.usercenter.model.PrivilegeGroup;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.ixlefen.fangtang.R;

/** The privileges of one level, one row each; a level above the user's shows them greyed. */
public class PrivilegeBodyView extends LinearLayout {
    /**
     * parent is always this PrivilegeBodyView, and position is the item's index in
     * group.privileges.
     */
    public interface OnItemClickListener {
        void onItemClick(View parent, int position, PrivilegeItem item);
    }

    private OnItemClickListener mListener;

    public PrivilegeBodyView(Context context, int userLevel, PrivilegeGroup group) {
        super(context);
        setOrientation(VERTICAL);
        // Equality counts as reached: user level 3 against group level 3 or 2 colours the rows as
        // arrived, while group level 4 greys them.
        boolean reached = userLevel >= group.level;
        for (int i = 0; i < group.privileges.size(); i++) {
            final PrivilegeItem item = group.privileges.get(i);
            // Copied into a final local because the anonymous listener can't capture the changing
            // loop variable i.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(item.name);
            row.setPadding(0, 16, 0, 16);
            row.setTextColor(getResources().getColor(reached ? R.color.privilege_line_arrived
                    : R.color.privilege_line_unarrived));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(PrivilegeBodyView.this, position, item);
                    }
                }
            });
            addView(row);
        }
    }

    public void setOnItemClick(OnItemClickListener listener) {
        mListener = listener;
    }
}
