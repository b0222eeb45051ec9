/*
 * Turns a card type into its stat origin string: 5 becomes "5".
 */
package com.qq.reader.module.findpage.stat;

/**
 * Origin codes of the find page's stat events.
 */
public class FindPageStat {
    /** The card type is reported as it is. */
    public static String getOrigin(int cardType) {
        return String.valueOf(cardType);
    }
}
