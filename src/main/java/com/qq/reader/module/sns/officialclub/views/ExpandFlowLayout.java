/*
 * Shows a list of users as avatar-and-name cells inside a line-limited flow layout, with an icon
 * that toggles how many lines are visible. fillUserViews rebuilds the cells from a UserNode list
 * and wires each cell's taps to jumpToUser. After the next layout pass it decides whether the
 * toggle icon appears. jumpToUser records a stat event and then opens either an author page or a
 * user center page. Both child fields are found in onFinishInflate, so fillUserViews needs this
 * view to have been inflated from XML first.
 */
package com.qq.reader.module.sns.officialclub.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.view.LimitFlowLayout;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.List;

public class ExpandFlowLayout extends RelativeLayout {

    /**
     * Toggle icon; its visibility, image and click handler are all set from the runnable that
     * fillUserViews posts.
     */
    private ImageView expandIcon;
    private LimitFlowLayout flowLayout;

    public ExpandFlowLayout(Context context) {
        this(context, null);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    /**
     * Inflates expand_flow_layout with this view as parent, so the layout's children attach
     * directly under this RelativeLayout.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.expand_flow_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These fields are assigned only here. If the view is built in code rather than inflated
        // from XML, onFinishInflate is not called and both fields stay null.
        expandIcon = (ImageView) findViewById(R.id.expand_icon);
        flowLayout = (LimitFlowLayout) findViewById(R.id.flow_layout);
    }

    /**
     * Returns false and leaves existing children untouched when the list is null or empty; the
     * caller uses this to hide the view. Otherwise it replaces all cells and returns true.
     */
    protected boolean fillUserViews(final Activity activity, List<UserNode> userArray) {
        if (userArray == null || userArray.isEmpty()) {
            return false;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Clearing first makes repeated calls replace the cells instead of appending duplicates.
        flowLayout.removeAllViews();
        for (int i = 0; i < userArray.size(); i++) {
            final UserNode userNode = userArray.get(i);

            // Inflated with a null root, so the cell's root layout params from XML are ignored and
            // addView below gives it the flow layout's default params.
            View profileView = inflater.inflate(R.layout.officialclub_mini_profile_view, null);
            ImageView imgView = (ImageView) profileView.findViewById(R.id.avatar_img);
            TextView nameView = (TextView) profileView.findViewById(R.id.profile_name);

            ImageLoader.getInstance(activity).displayImage(userNode.avatarUrl, imgView, ImageOptions.getInstance().getAvatarOptions());
            nameView.setText(userNode.nickname);

            // Each cell gets its own listener capturing its userNode, so tapping the avatar or the
            // name opens the same profile.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToUser(activity, userNode);
                }
            };
            imgView.setOnClickListener(listener);
            nameView.setOnClickListener(listener);

            flowLayout.addView(profileView);
        }
        // Show the expand toggle only once layout tells whether all users fit
        flowLayout.post(new Runnable() {
            @Override
            public void run() {
                // A status of 0 hides the toggle; any other status shows it and installs the click
                // handler.
                if (flowLayout.getStatus() == 0) {
                    expandIcon.setVisibility(GONE);
                } else {
                    expandIcon.setVisibility(VISIBLE);
                    expandIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle cycle: a limit of 1 line becomes 6 with the up icon, any
                            // other non-zero limit returns to 1 with the down icon (1 -> 6 -> 1).
                            // A limit of 0 hides the icon instead.
                            int limitLineMax = flowLayout.getLimitLines();
                            if (limitLineMax == 0) {
                                expandIcon.setVisibility(GONE);
                            } else if (limitLineMax == 1) {
                                flowLayout.setLimitLines(6);
                                expandIcon.setImageResource(R.drawable.expand_up_icon);
                            } else {
                                flowLayout.setLimitLines(1);
                                expandIcon.setImageResource(R.drawable.expand_down_icon);
                            }
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Does nothing when activity or userNode is null. A node with a positive authorFlag and a
     * non-empty authorId opens the author page, tagged origin "6" on its stat event. Every other
     * node opens the user center by uid, tagged origin "3".
     */
    private void jumpToUser(Activity activity, UserNode userNode) {
        if (activity == null) {
            return;
        }

        if (userNode != null) {
            if (userNode.authorFlag > 0 && !TextUtils.isEmpty(userNode.authorId)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("origin", "6");
                RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());

                JumpUtil.openAuthorPage(activity, userNode.authorId, userNode.nickname, userNode.avatarUrl, null);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("origin", "3");
                RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());

                JumpUtil.openUserCenter(activity, userNode.uid, userNode.nickname, userNode.avatarUrl, null);
            }
        }

    }
}
