/*
 * Builds a tabbed screen with one decoration picker per entry of TYPES, and opens it on the tab
 * that the intent asks for. The header's back button closes the screen. The tab strip follows the
 * pager, and every tab switch hides the failed view. Pickers report a load failure through
 * showFailedLayout(true) and are reached through getDecoFragment. A tap on the failed view reloads
 * only the picker on screen.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qnative.fragment.AvatarDecoFragment;
import com.qq.reader.module.bookstore.qnative.fragment.RankDecoBaseFragment;
import com.qq.reader.module.bookstore.qnative.fragment.ReadPageBGGiftSelectFragment;
import com.qq.reader.module.bookstore.qnative.fragment.UserCenterBGSelectFragment;
import com.qq.reader.module.bookstore.qweb.TabFragmentPagerAdapter;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.ixlefen.fangtang.R;

import java.util.Arrays;
import java.util.List;

/**
 * The decoration pickers as tabs: the avatar pendants (201), reading backgrounds (202) and
 * user-centre backgrounds (203); the intent's KEY_DECO_TYPE is the tab shown first, and the tabs
 * whose types RANK_DECO_JUMP_EXTRA_KEY names (a string array, e.g. {"202"}) carry a red mark. A
 * failed list load shows the failed view, whose tap loads the tab on screen again.
 */
public class NativeRankDecoActivity extends ReaderBaseActivity {
    public static final String KEY_DECO_TYPE = "KEY_DECO_TYPE";
    public static final int DECO_AVATAR = 201;
    public static final int DECO_READ_PAGE_BG = 202;
    public static final int DECO_USER_CENTER_BG = 203;
    public static final String RANK_DECO_JUMP_EXTRA_KEY = "RANK_DECO_JUMP_EXTRA_KEY";
    /**
     * The array order is the tab order: tab i gets its fragment from fragmentOf(TYPES[i]) and its
     * title from titleOf(TYPES[i]), so reordering here moves tabs, titles and marks together.
     */
    private static final int[] TYPES = {DECO_AVATAR, DECO_READ_PAGE_BG, DECO_USER_CENTER_BG};

    private View mFailedLayout;
    private ViewPager mPager;
    private TabFragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_rank_deco_activity);
        // A missing extra means the avatar tab. A type that is not in TYPES matches nothing in the
        // loop below, so the pager stays on its first tab.
        int type = getIntent().getIntExtra(KEY_DECO_TYPE, DECO_AVATAR);
        ((TextView) findViewById(R.id.profile_header_title)).setText(R.string.rank_deco_title);
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFailedLayout = findViewById(R.id.loading_failed_layout);
        // The view is hidden before the reload so that a new failure can show it again. When no
        // picker is cached for the current tab, the tap only hides it.
        mFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailedLayout(false);
                RankDecoBaseFragment fragment = getDecoFragment();
                if (fragment != null) {
                    fragment.pullDecoList();
                }
            }
        });
        mPager = (ViewPager) findViewById(R.id.rank_deco_pager);
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getFragmentItem(int position) {
                return fragmentOf(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titleOf(TYPES[position]));
            }
        };
        mPager.setAdapter(mAdapter);
        // For example, type 203 matches at i = 2, so the pager opens on the user-centre background
        // tab.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                mPager.setCurrentItem(i);
            }
        }
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.rank_deco_tabs);
        tabs.setViewPager(mPager);
        // Expanding makes the three tabs share the strip's full width.
        tabs.setShouldExpand(true);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the failed view was the other tab's
                showFailedLayout(false);
            }
        });
        String[] marked = getIntent().getStringArrayExtra(RANK_DECO_JUMP_EXTRA_KEY);
        // A missing extra becomes an empty list, so no tab is marked.
        List<String> markedTypes = marked == null ? Arrays.<String>asList() : Arrays.asList(marked);
        for (int i = 0; i < TYPES.length; i++) {
            // The marks are strings, so each type is turned into text before it is compared;
            // {"202"} marks tab 1 only.
            if (markedTypes.contains(String.valueOf(TYPES[i]))) {
                Drawable mark = getResources().getDrawable(R.drawable.rank_deco_tab_mark);
                // setCompoundDrawables draws nothing for a drawable without bounds, so its
                // intrinsic size is set first.
                mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
                ((TextView) tabs.getTabAt(i)).setCompoundDrawables(null, null, mark, null);
            }
        }
    }

    /**
     * Any type other than 202 or 203 gets the avatar title.
     */
    private static int titleOf(int type) {
        switch (type) {
            case DECO_READ_PAGE_BG:
                return R.string.rank_deco_title_read_page_bg;
            case DECO_USER_CENTER_BG:
                return R.string.rank_deco_title_user_center_bg;
            default:
                return R.string.rank_deco_title_avatar;
        }
    }

    /**
     * A new fragment is returned on every call, and unknown types fall back to the avatar picker.
     */
    private static BaseFragment fragmentOf(int type) {
        switch (type) {
            case DECO_READ_PAGE_BG:
                return new ReadPageBGGiftSelectFragment();
            case DECO_USER_CENTER_BG:
                return new UserCenterBGSelectFragment();
            default:
                return new AvatarDecoFragment();
        }
    }

    /** The picker on screen (the current tab's). */
    public RankDecoBaseFragment getDecoFragment() {
        // The cast assumes every tab's fragment is a RankDecoBaseFragment. The failed view's tap
        // checks the result for null.
        return (RankDecoBaseFragment) mAdapter.getCachedFragment(mPager.getCurrentItem());
    }

    /** Shows (true) or hides the failed view over the picker. */
    public void showFailedLayout(boolean show) {
        // GONE, not INVISIBLE, so the hidden view takes no space over the pager.
        mFailedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
