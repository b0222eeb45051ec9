/*
 * Base for tabs embedded in the search page: it remembers the last keyword and passes only changed
 * keywords to the subclass's onKeywordUpdate, while range changes are ignored unless overridden.
 */
package com.qq.reader.module.bookstore.search;

import com.qq.reader.common.monitor.debug.Logger;

/**
 * 搜索页内嵌的Tab可选实现
 */
public abstract class AbstractSearchTab implements SearchStateListener
{
    /**
     * 用户搜索的关键词
     */
    private String keyword;

    /**
     * 关键字更新后，更新界面
     */
    public abstract void onKeywordUpdate(String keyword);

    @Override
    public final void onKeywordChanged(String keyword)
    {
        // Equal keywords are dropped, and the stored value changes only after onKeywordUpdate
        // returns.
        if (this.keyword == null || !this.keyword.equals(keyword))
        {
            onKeywordUpdate(keyword);
            Logger.e("SearchTab", String.valueOf(keyword));
            this.keyword = keyword;
        }
    }

    public void resetKeyword()
    {
        keyword = "";
    }

    @Override
    public void onRangeChanged(int start, int end)
    {
    }
}
