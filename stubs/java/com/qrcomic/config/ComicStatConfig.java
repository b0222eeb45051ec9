package com.qrcomic.config;

/**
 * Stand-in for the comic module's stat names (outside code that no registry serves): the event of
 * a store column (1 show, 2 item click, 3 more click, 4 more show).
 */
public class ComicStatConfig {
    public static class Store {
        public static class Column {
            /** The event name of the column's action; empty for an unknown column. */
            public static String getStatKey(int columnId, int action) {
                return columnId <= 0 ? "" : "event_comic_column_" + columnId + "_" + action;
            }
        }
    }

    public static class StatEvent {
        public static class Store {
            /** The same as {@link ComicStatConfig.Store.Column#getStatKey}. */
            public static String getEventId(int columnId, int action) {
                return ComicStatConfig.Store.Column.getStatKey(columnId, action);
            }
        }
    }
}
