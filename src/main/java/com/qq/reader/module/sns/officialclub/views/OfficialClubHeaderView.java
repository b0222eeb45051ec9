/*
 * Header for an official club screen: it binds a ClubInfo's avatar, name, comment count, intro,
 * manager list and background image onto views from officialclub_scroll_header. The background
 * ImageView is not looked up here but supplied through setHeaderBGImgView, which has to be called
 * before bindClub. Size changes are forwarded to an optional SizeChangedListener so the owner can
 * react to the header's new dimensions.
 */
package com.qq.reader.module.sns.officialclub.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.sns.officialclub.model.ClubInfo;
import com.qq.reader.module.sns.officialclub.utils.ClubImageResolver;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.List;

public class OfficialClubHeaderView extends LinearLayout {

    private View managerGroup;
    private TextView clubComments;
    private TextView clubIntro;
    private TextView clubName;
    private UserCircleImageView avatarView;
    private ExpandFlowLayout expandFlowLayout;

    /**
     * Stays null until setHeaderBGImgView is called; bindClub hands this field to the image loader
     * as the target.
     */
    private ImageView headerBgImageView;

    public OfficialClubHeaderView(Context context) {
        this(context, null);
    }

    public OfficialClubHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfficialClubHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.officialclub_scroll_header, this);
    }

    public void setHeaderBGImgView(ImageView bgImgView) {
        this.headerBgImageView = bgImgView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // As with the other fields here, these lookups run only when this view is inflated from
        // XML; bindClub dereferences them without null checks.
        avatarView = (UserCircleImageView) findViewById(R.id.avatar_img);

        clubName = (TextView) findViewById(R.id.club_name);
        clubComments = (TextView) findViewById(R.id.club_comments);
        clubIntro = (TextView) findViewById(R.id.club_intro);
        managerGroup = findViewById(R.id.club_manager_group);
        expandFlowLayout = (ExpandFlowLayout) findViewById(R.id.expand_flowlayout);
    }

    public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    private SizeChangedListener sizeChangedListener;

    /**
     * Runs on every size change, including the first layout from 0x0. Only the new width and
     * height reach the listener, and nothing is sent when no listener is set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h);
        }
    }

    public interface SizeChangedListener {
        public void onSizeChanged2(int w, int h);
    }


    /**
     * clubInfo and activity are dereferenced directly and must be non-null. The avatar is a local
     * resource picked by clubUid, not taken from clubInfo.
     */
    public void bindClub(Activity activity, ClubInfo clubInfo, long clubUid) {
        avatarView.setImageResource(ClubImageResolver.getClubAvatarResId(clubUid));
        clubName.setText(clubInfo.getName());
        // The comment count is formatted into the official_club_comments string resource.
        clubComments.setText(activity.getString(R.string.official_club_comments, clubInfo.getCommentCount()));
        clubIntro.setText(clubInfo.getIntro());

        List<UserNode> managers = clubInfo.getManagers();
        // The manager strip is visible only when fillUserViews got at least one manager; a null or
        // empty list sets it to GONE.
        expandFlowLayout.setVisibility(expandFlowLayout.fillUserViews(activity, managers) ? VISIBLE : GONE);
        ImageLoader.getInstance(activity).displayImage(clubInfo.getBgImageUrl(), headerBgImageView, ImageOptions.getInstance().getBackgroundOptions());
    }

}
