/*
 * Base for tab screens: onCreate sets the title, asks the subclass for its tabs, then wires a
 * pager adapter that builds each tab's fragment when it is needed and links the tab strip to the
 * pager.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.TabFragmentPagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * A screen of tabs under a title bar: the subclass fills tabList (initTabList) before the pager
 * is built; each tab's fragment is made from its TabInfo (class, arguments, title) and the tab
 * strip (titleIndicator) shows the titles.
 */
public abstract class BaseWebTabActivity extends ReaderBaseActivity {
    protected WebAdViewPager viewPager;
    protected PagerSlidingTabStrip titleIndicator;
    protected final ArrayList<TabInfo> tabList = new ArrayList<>();
    protected TabFragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_tab_layout);
        ((TextView) findViewById(R.id.profile_header_title)).setText(getActivityTitle());
        // Must run before setAdapter, because the adapter counts and reads tabList as soon as it
        // is attached.
        initTabList(savedInstanceState);
        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);
        // Every adapter method reads tabList by position, so the order of the list is the order of
        // the tabs.
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getFragmentItem(int position) {
                return createFragment(tabList.get(position));
            }

            @Override
            public int getCount() {
                return tabList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabList.get(position).title;
            }
        };
        viewPager.setAdapter(mAdapter);
        titleIndicator = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        // The strip takes its titles from the adapter's getPageTitle.
        titleIndicator.setViewPager(viewPager);
    }

    /** Adds the screen's tabs to tabList. */
    protected abstract void initTabList(Bundle savedInstanceState);

    /**
     * Empty by default, so the header shows no text unless a subclass overrides this.
     */
    protected String getActivityTitle() {
        return "";
    }

    /**
     * A fragment already set on the tab is reused; otherwise one is made by reflection, which
     * needs a public no-argument constructor.
     */
    private static BaseFragment createFragment(TabInfo tab) {
        BaseFragment fragment = tab.mFragment;
        if (fragment == null) {
            try {
                fragment = (BaseFragment) tab.cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make tab " + tab.cls, e);
            }
        }
        // Arguments and title are applied on every call, so they overwrite whatever the fragment
        // had.
        fragment.setHashArguments(tab.args);
        fragment.setTitle(tab.title);
        return fragment;
    }

    /** The fragment of the tab shown, or null before it is made. */
    public Fragment getCurrentFragment() {
        // mAdapter is null until onCreate, so this returns null then instead of failing.
        return mAdapter == null ? null : mAdapter.getCachedFragment(viewPager.getCurrentItem());
    }

    public Context getContext() {
        return this;
    }
}
