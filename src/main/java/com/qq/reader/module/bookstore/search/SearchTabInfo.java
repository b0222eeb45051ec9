/*
 * Serializable holders for tab state, so they can travel in a Bundle. The nested model carries a
 * selected sub id, selected item ids and one flag.
 */
package com.qq.reader.module.bookstore.search;

import java.io.Serializable;

/**
 * The state of a search or category tab; SearchActionTagLv3InitialDataModel is what a category
 * list opens with selected (its sub tab and filter items).
 */
public class SearchTabInfo implements Serializable {

    public static class SearchActionTagLv3InitialDataModel implements Serializable {
        public int selectedSubId;
        public int[] selectedItemIds;
        public boolean itemShouldInvisible;
    }
}
