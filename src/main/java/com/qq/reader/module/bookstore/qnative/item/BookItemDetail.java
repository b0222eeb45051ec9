package com.qq.reader.module.bookstore.qnative.item;

/**
 * A book shown with its price (the original price and the free/discount text, which every
 * {@link BookItem} reads).
 */
public class BookItemDetail extends BookItem {
}
