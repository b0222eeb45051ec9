/*
 * Narrows ContentViewPagerAdapter to PrivilegeLineView pages; paging works exactly as in the
 * parent.
 */
package com.qq.reader.module.usercenter.adapter;

import com.qq.reader.module.usercenter.view.PrivilegeLineView;

import java.util.List;

/** The level line's nodes, one a page. */
public class TitleViewPagerAdapter extends ContentViewPagerAdapter {

    public TitleViewPagerAdapter(List<PrivilegeLineView> views) {
        super(views);
    }
}
