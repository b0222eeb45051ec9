/*
 * Base screen with a collapsing header above a tab strip and a view pager, whose tabs come
 * entirely from the launching intent's extras. onCreate sets the subclass layout, reads the
 * extras, wires the views in initViews and then builds tabs in initTabs. That order is required,
 * because initTabs uses the adapter, tab strip and title view that initViews creates. Each tab's
 * page is built by NativePageFactory from its own copy of the extras, and the adapter instantiates
 * that page's fragment class when the pager needs it. The scrollable layout asks the current
 * fragment whether it can still scroll, and its scroll position drives the title bar color and
 * title visibility. Pull-to-refresh and page selection are passed on to the adapter's cached
 * fragment for the current or selected position.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qweb.TabFragmentPagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.sns.fansclub.activity.TabInfom;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.sticky.CanScrollDelegate;
import com.qq.reader.view.sticky.FlingOverListener;
import com.qq.reader.view.sticky.FragmentCallback;
import com.qq.reader.view.sticky.ScrollListener;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.view.sticky.StickyScrollHost;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NativeBookStoreStickyBaseActivity extends ReaderBaseActivity implements StickyScrollHost {

    protected final String logTag = "NativeBookstoreFansClubActivity";

    /**
     * Null when the intent carried no extras, in which case onCreate stops before any view or tab
     * setup.
     */
    protected Bundle intentExtras;

    protected TextView titleView;

    protected PagerSlidingTabStrip tabStrip;

    protected ViewGroup headerLayout;

    protected SwipeRefreshLayout refreshLayout;

    protected WebAdViewPager viewPager;

    protected ScrollableLayout scrollableLayout;

    /**
     * Reads the outer tabs list each time it is asked, so filling tabs and then notifying it is
     * enough to populate the pager.
     */
    protected TabPagerAdapter adapter;

    /**
     * One entry per tab, in the order the intent listed them; the adapter's count is this list's
     * size.
     */
    protected ArrayList<TabInfo> tabs = new ArrayList<>();

    /**
     * Indexed by tab position and padded with nulls by createTabView, so it can hold gaps.
     */
    protected ArrayList<View> tabViews = new ArrayList<>();

    protected View titleBar;

    /**
     * The layout must contain every id initViews casts and uses directly; only the back button is
     * optional, since it alone is null-checked.
     */
    protected abstract int getLayoutId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        readIntentExtras();
        // readIntentExtras has already called finish, but onCreate keeps running, so this return
        // keeps initTabs from reading a null bundle.
        if (intentExtras == null) {
            return; // finishing: there are no tabs to show
        }
        initViews();
        initTabs();
    }

    protected void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "初始化错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void initViews() {
        View backView = findViewById(R.id.profile_header_left_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        titleView = (TextView) findViewById(R.id.profile_header_title);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_down_list);
        // A pull refreshes only the fragment on screen, not every tab.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateCurrentFragment();
            }
        });

        headerLayout = (ViewGroup) findViewById(R.id.scrollable_header_layout);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);

        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Keeps up to three pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        tabStrip.setIndicatorBottomPadding(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter may have no cached fragment for this position, so the callback is
                // skipped while onTabSelected still runs.
                FragmentCallback fragment = getFragment(position);
                if (null != fragment) {
                    fragment.onFragmentSelected();
                }
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final int titlebarStartColor = getResources().getColor(R.color.skin_set_bookdetail_title_bar_startcolor);
        final int titlebarEndColor = getResources().getColor(R.color.skin_set_bookdetail_title_bar_endcolor);
        this.titleBar = findViewById(R.id.common_titler);
        this.titleBar.setBackgroundColor(titlebarStartColor);
        // Starts in the expanded state: start color and hidden title, matching the branch taken at
        // scroll position zero.
        titleView.setAlpha(0);
        scrollableLayout.addOnScrollListener(new ScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int changeY) {
                // The thresholds differ, so the title shows at currentY >= changeY but hides only
                // back at the top. With changeY 300, scrolling to 350 shows it, returning to 100
                // keeps it, and reaching 0 hides it.
                if (currentY >= changeY) {
                    if (titleView.getAlpha() != 1) {
                        ObjectAnimator animator = ObjectAnimator.ofObject(
                                titleBar,
                                "backgroundColor",
                                new ArgbEvaluator(),
                                titlebarStartColor,
                                titlebarEndColor);
                        animator.setDuration(200);
                        animator.start();
                        // The alpha doubles as the state flag checked above, so each color
                        // animation starts once per crossing, not on every scroll event.
                        titleView.setAlpha(1);
                    }
                } else if (currentY <= 0) {
                    if (titleView.getAlpha() != 0) {
                        ObjectAnimator animator = ObjectAnimator.ofObject(
                                titleBar,
                                "backgroundColor",
                                new ArgbEvaluator(),
                                titlebarEndColor,
                                titlebarStartColor);
                        animator.setDuration(200);
                        animator.start();
                        titleView.setAlpha(0);
                    }
                }
            }
        });

        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // Reports false when no fragment is cached for the current page.
                FragmentCallback fragment = getCurrentFragment();
                return fragment != null && fragment.canScrollVertically(direction);
            }
        });
        scrollableLayout.setOnFlingOverListener(new FlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
            }
        });

        // Once the title bar has a height, shrink the scroll range and the pager by it.
        viewPager.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning false skips this frame while the title bar has no height yet;
                        // after one adjustment the listener removes itself so the height is
                        // subtracted only once. For example, max scroll 600 with a 120 px bar
                        // becomes 480, and a 1000 px pager becomes 880.
                        boolean consumed = false;
                        int titlebarHeight = titleBar.getHeight();
                        Logger.w(logTag, String.format("titlebarHeight: %s", titlebarHeight + ""));
                        if (titlebarHeight>0) {
                            int maxY = scrollableLayout.getMaxScrollY();
                            scrollableLayout.setMaxScrollY(maxY - titlebarHeight);

                            int vpHeight = viewPager.getHeight();
                            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                            lp.height = vpHeight - titlebarHeight;
                            viewPager.requestLayout();

                            viewPager.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            consumed = true;
                        }
                        return consumed;
                    }
                });
    }

    /**
     * Finishes the activity and reports the click as handled; subclasses can override it to change
     * back behavior.
     */
    protected boolean onBackClicked() {
        finish();
        return true;
    }

    /**
     * Hook that does nothing by default; it runs after the selected fragment's own callback.
     */
    protected void onTabSelected(int position) {
    }

    protected void initTabs() {
        // An empty or missing title keeps whatever text the layout already has.
        String storeInTitle = intentExtras.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(storeInTitle)) {
            titleView.setText(storeInTitle);
        }

        ArrayList<TabInfom> tabInfos = intentExtras.getParcelableArrayList("local_tab_info");
        if (tabInfos != null && tabInfos.size() > 0) {
            int itemCount = tabInfos.size();
            int defaultIndex = intentExtras.getInt("local_tab_defaultindex", 0);
            // An index past the end falls back to the first tab, so with 3 tabs a default of 5
            // selects tab 0.
            if (defaultIndex >= itemCount) {
                defaultIndex = 0;
            }

            for (int i = 0; i < itemCount; i++) {
                TabInfom tabInfo = tabInfos.get(i);

                // A fresh bundle per tab keeps the two keys written next out of intentExtras and
                // out of the other tabs.
                Bundle innerExtras = new Bundle(intentExtras);
                innerExtras.putBoolean("local_tab_defaultshow", (i == defaultIndex));
                innerExtras.putString("KEY_JUMP_PAGENAME", tabInfo.getPageName());

                NativePageFactory npf = NativePageFactory.getInstance();
                // The page built from this tab's bundle decides which fragment class the tab uses;
                // the page and bundle then reach that fragment through the args map.
                NativePage qnp = npf.createPage(innerExtras, null);

                HashMap<String, Object> args = new HashMap<>();
                args.put("LOCAL_STORE_HOLD_PAGE", qnp);
                args.put("key_data", innerExtras);
                tabs.add(new TabInfo(qnp.getFragmentClass(), "", tabInfo.getTitle(), args));
            }

            // Both notifications are needed: the adapter's for the pager's pages, and the strip's
            // to rebuild its tab views.
            adapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();

            if (defaultIndex < adapter.getCount()) {
                viewPager.setCurrentItem(defaultIndex);
            }
        } else {
            // Without any tab info, the screen shows an error toast and closes instead of showing
            // an empty pager.
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "初始化错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Asks only the visible page's fragment to reload, and does nothing if none is cached yet.
     */
    protected void updateCurrentFragment() {
        FragmentCallback currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onFragmentUpdate();
        }
    }


    /**
     * Inflates a new view on every call and records it at its tab index. With an empty list and
     * index 2, three nulls are appended before slot 2 is replaced.
     */
    public View createTabView(int index) {
        TabInfo info = tabs.get(index);
        View view = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_text);
        textView.setText(info.title);
        if (tabViews.size() > index) {
            tabViews.set(index, view);
        } else {
            while (tabViews.size() <= index) {
                tabViews.add(null);
            }
            tabViews.set(index, view);
        }
        return view;
    }

    /**
     * Unchecked cast: the caller's expected type decides T, and the result is whatever the adapter
     * cached for that index, possibly null.
     */
    protected <T extends NativeCommonFragment> T getFragment(int index) {
        return (T)adapter.getCachedFragment(index);
    }

    protected <T extends NativeCommonFragment> T getCurrentFragment() {
        return getFragment(viewPager.getCurrentItem());
    }

    /**
     * Inner class so it can read the activity's tabs list; it also supplies the strip's custom tab
     * views through createTabView.
     */
    public class TabPagerAdapter extends TabFragmentPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (tabs == null) ? 0 : tabs.size();
        }

        @Override
        public BaseFragment getFragmentItem(int position) {
            return createFragment(position);
        }

        /**
         * Reuses a fragment already stored on the TabInfo, else creates one through the class's
         * no-argument constructor. The tab's args and title are applied on every call.
         */
        private BaseFragment createFragment(int position) {
            TabInfo t = tabs.get(position);
            BaseFragment fr = null;
            if(t != null) {
                Class<?> c = t.cls;
                fr = t.mFragment;
                if(fr == null)
                    try {
                        fr = (BaseFragment)c.newInstance();
                    }
                    catch(java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                catch(IllegalAccessException e) {
                    e.printStackTrace();
                }
                fr.setHashArguments(t.args);
                fr.setTitle(t.title);
            }
            return fr;
        }

        @Override
        public View getTabView(int position) {
            return createTabView(position);
        }
    }

}
