/*
 * Contract for swapping a search card's content: it checks readiness and need, loads exchange data
 * for a card index, and then animates a view.
 */
package com.qq.reader.module.bookstore.search;

import android.view.View;

/**
 * 搜索页小说关键词结果交换的实现
 */
public interface ExchangeAnimatable
{
    /**
     * 交换动画是否开始
     */
    boolean isAnimationReady();

    /**
     * 是否需要进入交换模式
     */
    boolean isNeedExchange();

    /**
     * 进入交换模式，展现交换卡片
     */
    void parserExchangeData(int gAnimateCardIndex);

    void doAnimation(View view);
}
