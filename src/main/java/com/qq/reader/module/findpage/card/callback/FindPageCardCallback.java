/*
 * One method: the card's cached row id, which paging reads after.
 */
package com.qq.reader.module.findpage.card.callback;

/**
 * What every find-page card tells its list: the database id of its cached row, from which the
 * next page of cards is read.
 */
public interface FindPageCardCallback {
    String getCardDBId();
}
