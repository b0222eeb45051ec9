/*
 * Builds the vote screen's tab strip and pager from a fixed table. Tab fragments that cannot be
 * instantiated are skipped, and the intent extras become every fragment's arguments. The tabs
 * share the loaded vote info through getVoteInfo and setVoteInfo. They report success through
 * onVoteSuccess or onRewardSuccess, which decide the result code once the handler message arrives.
 * Month votes paid in coins are routed from the month tab to the reward tab's onReceiveData.
 */
package com.qq.reader.view.votedialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The vote screen of a book (extras "bid", "type" 1 recommend / 2 month / 3 reward tab to open
 * first, "from", "index"): one tab per vote kind whose fragment is in the build. The book's vote
 * info is loaded once and shared by the tabs until a vote changes it. When a success dialog closes
 * (message 65568) the screen returns RESULT_OK with "voteType" and "count" and closes. A month
 * vote paid in coins (no tickets left) is answered by the reward tab.
 */
public class VoteChooseTabActivity extends ReaderBaseActivity {
    /**
     * Each row holds a vote type, a fragment class and a tab title. Row order is tab order, and
     * the type is what the "type" extra and the "voteType" result use.
     */
    private static final String[][] TABS = {
            {"2", "com.qq.reader.view.votedialogfragment.VoteMonthFragment", "月票"},
            {"1", "com.qq.reader.view.votedialogfragment.VoteRecommendFragment", "推荐票"},
            {"3", "com.qq.reader.view.votedialogfragment.VoteRewardFragment", "打赏"},
    };

    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * types.get(i) is the vote type of fragments.get(i); both lists hold only the tabs that were
     * created.
     */
    private final List<String> types = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    private String voteInfo;
    /**
     * Set by either success call; it decides between RESULT_OK and RESULT_CANCELED.
     */
    private boolean voted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_choose_tab_activity);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinearLayout tabRow = (LinearLayout) findViewById(R.id.vote_tabs);
        for (String[] tab : TABS) {
            // After a recreation the fragment manager already holds the pager's fragments under
            // FragmentPagerAdapter's tag, so the existing one is reused instead of adding a
            // duplicate. The position is the count of kept tabs, which matches getItem.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.vote_pager + ":" + fragments.size());
            try {
                if (fragment == null) {
                    // Every tab gets the same extras, so "bid" and "from" reach each fragment's
                    // onCreate.
                    fragment = Fragment.instantiate(this, tab[1], extras);
                }
            } catch (Exception e) {
                continue; // that tab's fragment is not in the build
            }
            // Captured per tab, so each click selects its own page even when earlier tabs were
            // skipped.
            final int index = fragments.size();
            fragments.add(fragment);
            types.add(tab[0]);
            TextView tabView = new TextView(this);
            tabView.setText(tab[2]);
            // Raw pixels, not dp.
            tabView.setPadding(24, 16, 24, 16);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabRow.addView(tabView);
            tabViews.add(tabView);
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof VoteMonthFragment) {
                ((VoteMonthFragment) fragment).setMonthPointItemClickListener(new VoteMonthFragment.MonthPointClickListener() {
                    @Override
                    public void onVoteResult(String result, int voteTicketNumber) {
                        // a month vote paid in coins is a reward: the reward tab answers it (top-up
                        // dialog when refused, success dialog when paid)
                        for (Fragment tab : fragments) {
                            if (tab instanceof VoteRewardFragment) {
                                ((VoteRewardFragment) tab).voteTicketNumber = voteTicketNumber;
                                ((VoteRewardFragment) tab).onReceiveData(result, VoteAbstractFragment.PAY_COIN);
                            }
                        }
                    }
                });
            }
        }
        viewPager = (ViewPager) findViewById(R.id.vote_pager);
        // Keeps every page alive, so the reward tab exists when the month tab forwards to it.
        viewPager.setOffscreenPageLimit(TABS.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // A missing or unknown type, or one whose tab was skipped, gives -1 and opens the first
        // tab; for example, type 3 without a reward tab.
        int first = types.indexOf(String.valueOf(extras.getInt("type", 1)));
        viewPager.setCurrentItem(Math.max(first, 0));
        // Marked directly because selecting item 0 on a new pager reports no page change.
        selectTab(viewPager.getCurrentItem());
        findViewById(R.id.vote_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
            tabViews.get(i).setTextColor(i == position ? 0xffe65051 : 0xff666666);
        }
    }

    /** The book's vote info as last loaded, or null when it must be loaded (again). */
    public String getVoteInfo() {
        return voteInfo;
    }

    /**
     * Passing null clears the copy, so the next getCacheVoteInfo requests it again.
     */
    public void setVoteInfo(String json) {
        voteInfo = json;
    }

    /** A ticket vote went through. */
    public void onVoteSuccess() {
        voted = true;
    }

    /** A reward went through. */
    public void onRewardSuccess() {
        voted = true;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // The type returned is that of the tab on screen, so a month vote paid in coins reports
        // the month type; count comes from arg2.
        if (msg.what == 65568) {
            Intent data = new Intent();
            // types is empty when no fragment could be created, and the type is then an empty
            // string.
            data.putExtra("voteType", types.isEmpty() ? "" : types.get(viewPager.getCurrentItem()));
            data.putExtra("count", msg.arg2);
            setResult(voted ? RESULT_OK : RESULT_CANCELED, data);
            finish();
            return true;
        }
        return super.handleMessageImp(msg);
    }
}
