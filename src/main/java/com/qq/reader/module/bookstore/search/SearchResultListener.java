/*
 * Callbacks from search results: a clicked item's type, id, name and trace, and refreshed id lists
 * with their type.
 */
package com.qq.reader.module.bookstore.search;

import java.util.List;

public interface SearchResultListener
{
    /**
     * 搜索结果子项被单击。
     */
    void onResultSelected(int resourceType, int resourceId,
            String resourceName, int trace);

    /**
     * 当搜到的id更新之时，其监听者会被触发本事件
     */
    void onIdsUpdated(List<Integer> ids, int type);

}
