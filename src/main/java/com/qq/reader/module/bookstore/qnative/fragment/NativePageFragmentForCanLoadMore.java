/*
 * Forces load-more on by returning true from configCanPullLoadMore, overriding whatever the page's
 * canLoadMore says.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * The list of a page that pages: scrolling to its end always loads the next page.
 */
public class NativePageFragmentForCanLoadMore extends NativePageFragmentforOther {
    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
}
