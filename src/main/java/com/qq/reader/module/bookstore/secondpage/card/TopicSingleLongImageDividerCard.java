/*
 * The same long-image topic card with a different layout resource; parsing, stats and click
 * handling are inherited unchanged.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

public class TopicSingleLongImageDividerCard extends TopicSingleLongImageCard{
    public TopicSingleLongImageDividerCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_single_image_divider_card_layout;
    }
}
