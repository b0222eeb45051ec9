/*
 * Keeps one BookPaginator per book cache directory for the whole process, held weakly so an unused
 * paginator can still be collected. obtain reuses a live paginator or creates and opens a new one,
 * and clearAll empties the chapter caches of all live paginators.
 */
package format.epub.common.pagination;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PaginatorRegistry {
    private Map<String, WeakReference<BookPaginator>> paginators = new HashMap<>();

    private static PaginatorRegistry instance;

    private PaginatorRegistry() {}

    /**
     * Lazily created on first call; the locked second check stops two threads from each making an
     * instance.
     */
    public static PaginatorRegistry getInstance() {
        if (instance == null) {
            synchronized (PaginatorRegistry.class) {
                if (instance == null) {
                    instance = new PaginatorRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * A reused paginator only gets the new book object: its counts are kept and the listener is
     * ignored, while a new one may start counting in the background.
     */
    public synchronized BookPaginator obtain(EpubPagination book, BookPaginator.CountListener listener) {
        if (book == null) {
            return null;
        }

        BookPaginator paginator = getCached(book.getCacheDir());
        if (paginator != null) {
            paginator.setBook(book);
        } else {
            paginator = new BookPaginator();
            paginator.open(book, listener);
            paginators.put(book.getCacheDir(), new WeakReference<>(paginator));
        }

        return paginator;
    }

    /**
     * Collected paginators are removed from the map on lookup.
     */
    private BookPaginator getCached(String key) {
        WeakReference<BookPaginator> ref = paginators.get(key);
        if (ref == null) {
            return null;
        }

        BookPaginator paginator = ref.get();
        if (paginator != null) {
            return paginator;
        }

        paginators.remove(key);
        return null;
    }

    /**
     * Paginators stay registered; only their chapter caches are dropped.
     */
    public synchronized void clearAll() {
        for (Map.Entry<String, WeakReference<BookPaginator>> entry : paginators.entrySet()) {
            BookPaginator p = entry.getValue().get();
            if (p != null) {
                p.onComplete();
            }
        }
    }
}
