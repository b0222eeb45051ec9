/*
 * Screen for a book's fans rank, built on the sticky tab activity. readIntentExtras copies the
 * book id and content type into the keys the rank pages read, and adds two default tabs, both on
 * "pn_fans_rank", unless the caller supplied its own. Selecting a tab passes its index to that
 * tab's fragment. The fragments call updateBottomData and onChildScrollStateChanged to drive the
 * bottom bar that initViews looks up.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.NativeBookStoreStickyBaseActivity;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansRankItem;

import java.util.ArrayList;

/**
 * The fans rank of a book (extras "bid", "ranktype", "ctype", see JumpUtil.goFansRank): tabs over
 * the rank page, and a bottom bar with the user's own place that the tabs' fragments fill.
 */
public class FansRankActivity extends NativeBookStoreStickyBaseActivity {

    private TextView bottomBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fans_rank_activity;
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without extras, nothing is copied and no tabs are added.
        if (intentExtras == null) {
            return;
        }
        // A missing bid becomes 0, and a missing ctype also 0.
        intentExtras.putLong("URL_BUILD_PERE_BOOK_ID", intentExtras.getLong("bid", 0));
        intentExtras.putInt("CTYPE", intentExtras.getInt("ctype", 0));
        // Tabs given by the caller are kept as they are. The two default tabs share one page name
        // and differ only by their index.
        if (!intentExtras.containsKey("local_tab_info")) {
            ArrayList<TabInfom> tabInfos = new ArrayList<>();
            tabInfos.add(new TabInfom(getString(R.string.fans_rank_tab_value), "pn_fans_rank"));
            tabInfos.add(new TabInfom(getString(R.string.fans_rank_tab_level), "pn_fans_rank"));
            intentExtras.putParcelableArrayList("local_tab_info", tabInfos);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottomBar = (TextView) findViewById(R.id.fans_rank_bottom);
    }

    /** A tab shown: its fragment orders its rows for that tab. */
    @Override
    protected void onTabSelected(int position) {
        // The index travels as "pk_pos". A tab whose fragment does not exist yet gets nothing.
        NativeFragmentOfFansRank fragment = getFragment(position);
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("pk_pos", position);
            fragment.doFunction(bundle);
        }
    }

    /** The bottom bar shows the user's place (item), or that the user is not ranked. */
    public void updateBottomData(String vote, FansRankItem item) {
        // Calls made before initViews has found the bar are ignored.
        if (bottomBar == null) {
            return;
        }
        // Rank 0 or below counts as unranked. Rank 5 fills the format with "5" and the fans value.
        if (item != null && item.getRank() > 0) {
            bottomBar.setText(getString(R.string.fans_rank_bottom_fmt, String.valueOf(item.getRank()), item.getFansValue()));
        } else {
            bottomBar.setText(R.string.fans_rank_bottom_none);
        }
        // The bar is made visible on every update, even while a list is scrolling.
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** A tab's list scrolls: the bottom bar steps aside while it moves. */
    public void onChildScrollStateChanged(int from, int scrollState) {
        // The bar is toggled only once it has text, so it stays hidden until updateBottomData has
        // run. State 0 is idle and shows it; any other state hides it.
        if (bottomBar != null && bottomBar.getText().length() > 0) {
            bottomBar.setVisibility(scrollState == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Every tab that has a fragment loads its page again. */
    public void refreshAllTabs() {
        // Runs over every tab index. Tabs whose fragment is missing are skipped, not created.
        for (int i = 0; i < tabs.size(); i++) {
            NativeFragmentOfFansRank fragment = getFragment(i);
            if (fragment != null) {
                fragment.reLoadCurrentFragmentData();
            }
        }
    }
}
