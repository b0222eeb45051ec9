/*
 * Base for comic-detail cards: holds the Gson-parsed card data, typed by the entity parameter, in
 * the shared item field, and reports every card as valid.
 */
package com.qq.reader.module.comic.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicCardData;

public abstract class ComicDetailPageBaseCard<T> extends BaseCard {
    protected ComicCardData<T> item;

    public ComicDetailPageBaseCard(NativePage nativePage, String type) {
        super(nativePage, type);
    }

    public boolean isValid() {
        return true;
    }
}
