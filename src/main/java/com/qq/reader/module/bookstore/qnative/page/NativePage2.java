package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

/**
 * A server page that also carries a tab configuration ({@link NativePageData}) and hears when its
 * loading state changes.
 */
public abstract class NativePage2 extends NativePageBase {
    protected NativePageData pageData;

    public NativePage2(Bundle arguments) {
        super(arguments);
    }

    public NativePageData getPageData() {
        return pageData;
    }

    /** Called when the page, or a next page of it (isLoadMore), has loaded. */
    public void onLoadStateChanged(NativePageBase page, boolean isLoadMore) {
    }

    /** Whether the fragment that shows the page is on screen. */
    public boolean isPageVisible() {
        Fragment fragment = getBindFragment();
        return fragment != null && fragment.isResumed() && fragment.getUserVisibleHint();
    }
}
