package com.qq.reader.module.bookstore.qnative.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qweb.TabFragmentPagerAdapter;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import android.support.v4.view.ViewPager;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.card.Buy_Rec3NBookCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.List;

/**
 * A screen that shows one native page: the page its intent's extras name (the enter bundle), in
 * the fragment the page asks for, under the title LOCAL_STORE_IN_TITLE.
 */
public class NativeBookStoreTwoLevelActivity extends ReaderBaseActivity {
    private static final String TAG = "NativeTwoLevelActivity";

    protected Bundle enterBundle;
    protected NativePage mHoldPage;
    protected TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView(savedInstanceState);
    }

    protected int getLayoutResId() {
        return R.layout.native_two_level_activity;
    }

    protected void initView(Bundle savedInstanceState) {
        enterBundle = getIntent().getExtras();
        mTitleView = (TextView) findViewById(R.id.profile_header_title);
        View back = findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (enterBundle == null) {
            finish();
            return;
        }
        String title = enterBundle.getString("LOCAL_STORE_IN_TITLE");
        if (mTitleView != null && !TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mHoldPage = NativePageFactory.getInstance().createPage(enterBundle, null);
        if (mHoldPage == null) {
            finish();
            return;
        }
        holdPage = mHoldPage;
        NativePageData tabs = mHoldPage.getTabData();
        if (tabs != null && !tabs.getSections().isEmpty()) {
            showTabs(tabs.getSections());
            return;
        }
        if (savedInstanceState != null) {
            // the fragment comes back with its own saved state
            return;
        }
        showPageFragment(mHoldPage);
    }

    // ---- pages with tabs (the page's sections): one page and fragment a tab

    /** The same as enterBundle: the screen's extras. */
    protected Bundle extras;
    /** The same as mHoldPage: the page the screen was opened on. */
    protected NativePage holdPage;
    protected PagerSlidingTabStrip tabView;
    protected TabPagerAdapter pagerAdapter;
    protected ViewPager mViewPager;

    private void showTabs(final List<NativePageData.NativeSection> sections) {
        findViewById(R.id.native_page_container).setVisibility(View.GONE);
        findViewById(R.id.two_level_tab_bar).setVisibility(View.VISIBLE);
        tabView = (PagerSlidingTabStrip) findViewById(R.id.two_level_tabs);
        mViewPager = (ViewPager) findViewById(R.id.two_level_pager);
        mViewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new TabPagerAdapter(sections);
        mViewPager.setAdapter(pagerAdapter);
        setupTabBar();
        tabView.setViewPager(mViewPager);
        final int index = Math.max(0, Math.min(enterBundle.getInt("tabIndex", 0), sections.size() - 1));
        mViewPager.setCurrentItem(index);
        // heard from here on: the start tab is told once the screen (and its subclass) has set up
        // its views
        tabView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NativeBookStoreTwoLevelActivity.this.onPageSelected(position);
            }
        });
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(index);
            }
        });
    }

    /** Styles the tab bar before it shows the tabs. */
    protected void setupTabBar() {
        tabView.setShouldExpand(true);
    }

    /** A tab was chosen. */
    public void onPageSelected(int position) {
    }

    /** A card or fragment of the screen asks it to do something. */
    public void doFunction(Bundle bundle) {
    }

    /** The tabs' pager adapter: each tab shows the screen's page for its section. */
    public class TabPagerAdapter extends TabFragmentPagerAdapter {
        private final List<NativePageData.NativeSection> mSections;

        TabPagerAdapter(List<NativePageData.NativeSection> sections) {
            super(getSupportFragmentManager());
            mSections = sections;
        }

        @Override
        public BaseFragment getFragmentItem(int position) {
            Bundle bundle = new Bundle(enterBundle);
            bundle.putString(BookClubJump.KEY_ACTIONTAG, mSections.get(position).sectionId);
            NativePage page = NativePageFactory.getInstance().createPage(bundle, null);
            try {
                BaseFragment fragment = (BaseFragment) page.getFragmentClass().newInstance();
                HashMap<String, Object> args = new HashMap<>();
                args.put("LOCAL_STORE_HOLD_PAGE", page);
                args.put("key_data", bundle);
                fragment.setHashArguments(args);
                return fragment;
            } catch (Exception e) {
                throw new IllegalStateException("cannot show page " + page, e);
            }
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSections.get(position).title;
        }

        /** The fragment of the tab at position, or null when it isn't made yet. */
        public Fragment getFragment(int position) {
            return getCachedFragment(position);
        }
    }

    private void showPageFragment(NativePage page) {
        try {
            BaseFragment fragment = (BaseFragment) page.getFragmentClass().newInstance();
            HashMap<String, Object> args = new HashMap<>();
            args.put("LOCAL_STORE_HOLD_PAGE", page);
            args.put("key_data", enterBundle);
            fragment.setHashArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.native_page_container, fragment).commit();
        } catch (Exception e) {
            Logger.e(TAG, "cannot show page: " + e);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // a page whose fragment draws its own title bar (comments, topics) shows only that one
        Fragment fragment = getPageFragment();
        View titleBar = findViewById(R.id.two_level_title_bar);
        if (titleBar != null && fragment != null && fragment.getView() != null
                && fragment.getView().findViewById(R.id.profile_header_title) != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /** The fragment that shows the page. */
    public Fragment getPageFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.native_page_container);
    }

    /** The same as {@link #getPageFragment()}: the fragment on screen (the current tab's). */
    public Fragment getCurrentFragment() {
        if (pagerAdapter != null) {
            return pagerAdapter.getFragment(mViewPager.getCurrentItem());
        }
        return getPageFragment();
    }

    private Buy_Rec3NBookCard.ChargeListener mChargeListener;

    /** Hears the result of the charge page that a card of the page started (JSPay). */
    public void setChargeListener(Buy_Rec3NBookCard.ChargeListener listener) {
        mChargeListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JSPay.REQUEST_CHARGE && mChargeListener != null) {
            Buy_Rec3NBookCard.ChargeListener listener = mChargeListener;
            mChargeListener = null;
            listener.onChargeResult(resultCode == RESULT_OK ? 1 : 0);
        } else if ((requestCode >> 16) == 0 && getPageFragment() != null) {
            // a screen the page opened from this activity (the post editor's 1002) answers its fragment
            getPageFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page's fragment hears of the close first (a picker page sets the screen's result). */
    @Override
    public void finish() {
        Fragment fragment = getPageFragment();
        if (fragment instanceof NativePageFragmentforOther) {
            ((NativePageFragmentforOther) fragment).onActivityFinish();
        }
        super.finish();
    }
}
