package com.qq.reader.module.bookstore.search;

/**
 * 搜索页状态变更事件监听
 */
public interface SearchStateListener
{
    /**
     * 监听搜索词的变化
     */
    void onKeywordChanged(String keyword);

    /**
     * 卡片范围变化的监听
     * 
     * @param from 从哪一个卡片索引
     * @param to 到哪一个卡片索引
     */
    void onRangeChanged(int from, int to);
}
