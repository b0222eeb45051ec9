/*
 * Holds the two card names that suppress the following card's divider; they equal the factory's
 * ENTRANCE and TOP_LIVE names.
 */
package com.qq.reader.module.findpage.constants;

/**
 * Names of the find-page cards after which the next card shows no divider of its own.
 */
public class FindPageCardNames {
    public static final String HIDE_DIVIDER_CARD_NAME = "FindPageEntranceCard";
    public static final String ALSO_HIDE_DIVIDER_CARD_NAME = "FindPageTopLiveCard";
}
