/*
 * Builds the month-area screen from a cached tab configuration. initTabs parses it and makes one
 * month-area page per section with a copy of the intent extras. It fills both a text tab strip and
 * a ViewPager from the same mTabs list, so strip index and pager position match. Cards reach the
 * screen through doFunction, which moves to the main thread and then switches the header between
 * floating and solid, shows a pop-up, or runs a jump. On finish, every made tab fragment is told
 * before the activity closes.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.utils.ConfigCacheUtil;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMonthArea;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.module.bookstore.qweb.TabFragmentPagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The month-area (包月) screen: one tab per section of the month-area tab configuration (boys,
 * girls, publishing), each a {@link com.qq.reader.module.bookstore.qnative.page.impl.MonthAreaPage}.
 * The header floats over a page's banner, and turns solid once the banner scrolls away.
 */
public class NativeMonthAreaActivity extends ReaderBaseActivity implements EventListener {
    /** The month-area tab configuration's id in {@link ConfigCacheUtil}. */
    public static final int CONFIG_TABS = 9;

    /**
     * Holds one entry per page that was actually made; its order is both the pager's order and the
     * tab strip's order.
     */
    private final List<TabInfo> mTabs = new ArrayList<>();
    private final List<TextView> mTabViews = new ArrayList<>();
    private ViewPager mViewPager;
    private View mHeader;
    private MonthAreaPagerAdapter mAdapter;

    /** 0 not a member, 1 monthly, 2 yearly, 3 a member by another way. */
    public static int getVipType(LoginUser user) {
        // Any status outside 0 to 3, such as -1 or 5, is reported as 0, so callers only see the
        // four listed values.
        if (user == null) {
            return 0;
        }
        int status = user.getVipStatus(com.qq.reader.ReaderApplication.getApplicationImp());
        return status >= 0 && status <= 3 ? status : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_month_area_activity);
        mHeader = findViewById(R.id.month_area_header);
        mViewPager = (ViewPager) findViewById(R.id.month_area_pager);
        findViewById(R.id.month_area_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTabs();
    }

    private void initTabs() {
        NativePageData data = new NativePageData();
        try {
            // A missing or malformed configuration throws here, and the screen closes rather than
            // show no tabs.
            data.parse(new JSONObject(ConfigCacheUtil.getInstance().getConfig(CONFIG_TABS)));
        } catch (Exception e) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        String defaultTag = extras == null ? null : extras.getString(BookClubJump.KEY_ACTIONTAG);
        int defaultIndex = 0;
        LinearLayout strip = (LinearLayout) findViewById(R.id.month_area_tabs);
        List<NativePageData.NativeSection> sections = data.getSections();
        for (int i = 0; i < sections.size(); i++) {
            NativePageData.NativeSection section = sections.get(i);
            // Each tab gets a fresh copy of the extras, so setting the page name and tag for one
            // section never leaks into another section or into the intent.
            Bundle enter = extras == null ? new Bundle() : new Bundle(extras);
            enter.putString(BookClubJump.KEY_JUMP_PAGENAME, NativePageFactory.PAGE_MONTH_AREA);
            enter.putString(BookClubJump.KEY_ACTIONTAG, section.tag);
            NativePage page = NativePageFactory.getInstance().createPage(enter, null);
            // A section whose page can't be made is skipped, so later tabs shift down and index
            // counts made tabs, not sections.
            if (page == null) {
                continue;
            }
            HashMap<String, Object> args = new HashMap<>();
            args.put("LOCAL_STORE_HOLD_PAGE", page);
            args.put("key_data", enter);
            mTabs.add(new TabInfo(page.getFragmentClass(), section.tag, section.title, args));
            // An explicit KEY_ACTIONTAG wins, and a section's selected flag counts only when there
            // is none; the last matching tab is chosen. A tag that matches no section leaves the
            // first tab selected.
            if (section.tag.equals(defaultTag) || (defaultTag == null && section.selected)) {
                defaultIndex = mTabs.size() - 1;
            }
            final int index = mTabs.size() - 1;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.month_area_tab_item, strip, false);
            tab.setText(section.title);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            strip.addView(tab);
            mTabViews.add(tab);
        }
        mAdapter = new MonthAreaPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // The listener is added before setCurrentItem, so moving to the start tab also runs it.
        // selectTab is still called directly because staying on tab 0 brings no page change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                Fragment current = getCurrentFragment();
                // Only a month-area fragment is asked to report exposure; a tab not yet made gives
                // null and is skipped.
                if (current instanceof NativePageFragmentForMonthArea) {
                    ((NativePageFragmentForMonthArea) current).pageExposure();
                }
            }
        });
        mViewPager.setCurrentItem(defaultIndex);
        selectTab(defaultIndex);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setSelected(i == position);
        }
    }

    /** The tag (KEY_ACTIONTAG) of the tab on screen. */
    public String getCurrentTabTag() {
        if (mViewPager == null || mTabs.isEmpty()) {
            return null;
        }
        // Uses the pager's position as an index into mTabs, which is valid because the adapter is
        // built from that list.
        return mTabs.get(mViewPager.getCurrentItem()).tag;
    }

    /** The fragment of the tab on screen. */
    public Fragment getCurrentFragment() {
        if (mAdapter == null) {
            return null;
        }
        // The fragment comes from the adapter's cache, so this is null for a tab whose fragment
        // hasn't been made.
        return mAdapter.getCachedFragment(mViewPager.getCurrentItem());
    }

    /** The height of the header that lies over the pages. */
    public int getTopMarginHeight() {
        return getResources().getDimensionPixelSize(R.dimen.month_area_header_height);
    }

    /** The banner has scrolled away: the header turns solid. */
    public void setBannerFixed(boolean animate) {
        // Fixed and floating differ only in the header's background: the header colour here,
        // transparent in setBannerFloating.
        mHeader.setBackgroundColor(getResources().getColor(R.color.month_area_header_bg));
    }

    /** The banner is in sight: the header floats over it. */
    public void setBannerFloating(boolean animate) {
        mHeader.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * 11 the banner's page changed: its header state follows the current page; 13 shows the
     * pop-up ad (KEY_EXTRA_INFO). Cards may ask from their loader thread, so this runs on the main
     * thread.
     */
    @Override
    public void doFunction(final Bundle bundle) {
        // Off the main thread, the whole call is posted again through mHandler, and the finishing
        // check is made only when it runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doFunction(bundle);
                }
            });
            return;
        }
        // A call that arrives after finish has begun is dropped, so no dialog or jump starts on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        switch (bundle.getInt(BookClubJump.KEY_FUNCTION_TYPE, -1)) {
            case 11:
                // The header turns solid only when the current tab is a month-area fragment that
                // can't see its banner. Any other fragment, or none, leaves the header floating.
                Fragment current = getCurrentFragment();
                if (current instanceof NativePageFragmentForMonthArea
                        && !((NativePageFragmentForMonthArea) current).isCanSeeBanner()) {
                    setBannerFixed(false);
                } else {
                    setBannerFloating(false);
                }
                break;
            case 13:
                Object info = bundle.getSerializable("KEY_EXTRA_INFO");
                if (info instanceof MonthAreaPopDialog.AdvInfo) {
                    new MonthAreaPopDialog(this, (MonthAreaPopDialog.AdvInfo) info).show();
                }
                break;
            case 0:
                // Function type 0 opens the jump's page here instead of handing it back to a
                // listener. The cast selects jump(Activity): this class is also an EventListener,
                // so an uncast this would match both overloads.
                new BookClubJump(bundle).jump((Activity) this);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every cached tab fragment hears of the close, not just the visible one, before
        // super.finish runs.
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            Fragment fragment = mAdapter.getCachedFragment(i);
            if (fragment instanceof NativePageFragmentForMonthArea) {
                ((NativePageFragmentForMonthArea) fragment).onActivityFinish();
            }
        }
        super.finish();
    }

    private class MonthAreaPagerAdapter extends TabFragmentPagerAdapter {
        MonthAreaPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public BaseFragment getFragmentItem(int position) {
            // A tab's fragment is rebuilt from its TabInfo each time the pager asks, always with
            // the same args map and so with the same page object.
            TabInfo tab = mTabs.get(position);
            try {
                BaseFragment fragment = (BaseFragment) tab.cls.newInstance();
                fragment.setHashArguments(tab.args);
                fragment.setTitle(tab.title);
                return fragment;
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + tab.cls, e);
            }
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }
    }
}
