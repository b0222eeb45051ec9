/*
 * Adds an official club's header above the list that the parent fragment builds. It refreshes that
 * header from the page's club data each time data reaches the view. init has to run first.
 * notifyData only binds once the header exists, the held page is an OfficialClubPage with a loaded
 * club, and the fragment still has an activity.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.officialclub.page.OfficialClubPage;
import com.qq.reader.module.sns.officialclub.views.OfficialClubHeaderView;

/** An official club's list of posts with the club's header (OfficialClubHeaderView) at its head. */
public class NativePageFragmentForOfficialClub extends NativePageFragmentforOther {
    /**
     * Stays null when the parent created no list, which makes notifyData skip the header.
     */
    private OfficialClubHeaderView headerView;

    @Override
    protected void init(View view) {
        super.init(view);
        if (mXListView != null) {
            // The header is inflated with the list as parent so it gets the list's layout params,
            // but it is not attached; addHeaderView attaches it below.
            View header = LayoutInflater.from(view.getContext()).inflate(R.layout.officialclub_header_layout,
                    mXListView, false);
            headerView = (OfficialClubHeaderView) header.findViewById(R.id.official_club_header);
            // The background picture sits beside OfficialClubHeaderView in the same inflated
            // layout, so it is handed to the header view here.
            headerView.setHeaderBGImgView((ImageView) header.findViewById(R.id.official_club_header_bg));
            mXListView.addHeaderView(header);
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // getActivity() is null once the fragment is detached, and bindClub needs an activity.
        if (headerView != null && mHoldPage instanceof OfficialClubPage && getActivity() != null) {
            OfficialClubPage page = (OfficialClubPage) mHoldPage;
            if (page.getClubInfo() != null) {
                headerView.bindClub(getActivity(), page.getClubInfo(), page.getClubUid());
            }
        }
    }
}
