/*
 * Gives each search tab an ISearchParamCollection with two fixed values. One is the action tag
 * sent with the search request. The other is the "searchtype" code that submitStaticsParam writes
 * into a statistics map. The four concrete classes differ only in the pair they pass to
 * BaseCollection.
 */
package com.qq.reader.module.bookstore.search;

import java.io.Serializable;
import java.util.Map;

/**
 * What a search tab searches: its action tag (book, comic, listen or booklist), sent with the
 * search request and with the statistics of the suggestions the tab shows.
 */
public class SearchParam {

    /** The parameters of one search tab; kept in the tab's enter bundle, so Serializable. */
    public interface ISearchParamCollection extends Serializable {
        /** The tab's action tag, as the search request names it. */
        String getActionTag();

        /** Adds the tab's own parameters to a statistics event's map. */
        void submitStaticsParam(Map<String, String> map);
    }

    /**
     * Both values are fixed in the constructor, so a collection never changes after it is made.
     */
    private abstract static class BaseCollection implements ISearchParamCollection {
        private final String actionTag;
        private final String statType;

        BaseCollection(String actionTag, String statType) {
            this.actionTag = actionTag;
            this.statType = statType;
        }

        @Override
        public String getActionTag() {
            return actionTag;
        }

        @Override
        public void submitStaticsParam(Map<String, String> map) {
            // This overwrites any "searchtype" already in the map. Other entries are left alone.
            map.put("searchtype", statType);
        }
    }

    /** Text books (the first tab). */
    public static class CommonBookSearchParamCollection extends BaseCollection {
        /**
         * Pairs "book" with code "0". The other tabs use comic/"1", listen/"2" and booklist/"3".
         */
        public CommonBookSearchParamCollection() {
            super("book", "0");
        }
    }

    public static class ComicSearchParamCollection extends BaseCollection {
        public ComicSearchParamCollection() {
            super("comic", "1");
        }
    }

    public static class AudioBookSearchParamCollection extends BaseCollection {
        public AudioBookSearchParamCollection() {
            super("listen", "2");
        }
    }

    public static class BooklistSearchParamCollection extends BaseCollection {
        public BooklistSearchParamCollection() {
            super("booklist", "3");
        }
    }
}
