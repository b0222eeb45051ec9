/*
 * Wraps FragmentPagerAdapter so fragments can be found by position after the pager has made them.
 * instantiateItem records whatever fragment the base class returns. That may be one the
 * FragmentManager restored rather than a new getItem result. destroyItem forgets it, so the map
 * only holds positions the pager currently keeps.
 */
package com.qq.reader.module.bookstore.qweb;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * A pager adapter of tab fragments that remembers the fragment of each position, so the screen
 * can reach the fragment of the current tab.
 */
public abstract class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract BaseFragment getFragmentItem(int position);

    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the FragmentManager has no fragment for the position
        // yet.
        return getFragmentItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class detaches it, so the lookup never returns a fragment being
        // torn down.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment shown at the position, or null when it isn't made yet. */
    public Fragment getCachedFragment(int position) {
        // Also null after destroyItem, once the position has left the range the pager keeps.
        return mFragments.get(position);
    }
}
