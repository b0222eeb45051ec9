/*
 * Sends one event_adv_item_show event through RDM, with card, page, book id, ad id and name as
 * string parameters.
 */
package com.qq.reader.common.utils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

/** Reports of what the store showed. */
public class ReportUtils {
    /** An ad shown by a card of a page (the page's cache key, the book it was shown for). */
    public static void reportAdvItem(String cardName, String pageKey, long fromBid, String advId, String advName) {
        Map<String, String> map = new HashMap<>();
        map.put("card", cardName);
        // A null page key becomes the text "null"; the ad id and name go in as given.
        map.put("page", String.valueOf(pageKey));
        map.put("bid", String.valueOf(fromBid));
        map.put("aid", advId);
        map.put("name", advName);
        RDM.stat("event_adv_item_show", map, ReaderApplication.getApplicationImp());
    }
}
