package com.qq.reader.module.bookstore.qnative.model.reply;

/**
 * The reply state of a comment page. A reply page makes one when it is made; the page's reply
 * counts and floors are kept on the page itself.
 */
public class ReplyModel {
}
