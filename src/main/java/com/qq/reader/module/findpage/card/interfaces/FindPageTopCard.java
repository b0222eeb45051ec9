package com.qq.reader.module.findpage.card.interfaces;

/**
 * Marks a card pinned at the top of the find page; it has no database row, so paging skips it.
 */
public interface FindPageTopCard {
}
