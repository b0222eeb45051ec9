/*
 * Counts the pages of every chapter of an EPUB book and converts between a chapter position
 * (chapter index plus fraction within that chapter) and progress through the whole book. open
 * reads counts cached as JSON in the book's cache directory. If that file is missing or
 * unreadable, startCounting lays out each chapter on a single-thread executor, and a watcher
 * thread waits for all tasks, writes the counts back and drops the listener. The pageCounts map is
 * shared by these threads and guarded by lock, while the progress methods read it without the lock
 * and treat uncounted chapters as zero pages.
 */
package format.epub.common.pagination;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.readengine.kernel.pagination.PageBuffer;
import com.ixlefen.fangtang.R;

import format.epub.paint.PaintConfig;
import format.epub.view.LayoutContext;
import format.epub.view.LineLocator;
import format.epub.view.PageCursor;
import format.epub.view.PageLayouter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BookPaginator {

    /**
     * Supplies chapter names, base path and cache directory; setBook can replace it without
     * resetting counts.
     */
    private EpubPagination book;
    private ExecutorService executor;
    /**
     * Watcher of the latest counting run; the watcher compares itself with this field to learn
     * whether a newer run has replaced it.
     */
    private Thread thread;
    private Lock lock = new ReentrantLock();

    private CountListener listener;
    /**
     * Chapter index to page count; a missing key means the chapter is not counted yet or failed to
     * load.
     */
    private Map<Integer, Integer> pageCounts = new HashMap<>();
    /**
     * Parsed chapters held weakly, so a repeat loadChapter reuses one only while something else
     * still references it.
     */
    private Map<Integer, WeakReference<ChapterPage>> chapterRefs = new HashMap<>();

    /**
     * A null book is ignored; the listener matters only if no cached counts can be read and
     * counting starts.
     */
    public void open(EpubPagination book, CountListener listener) {
        if (book != null) {
            this.book = book;
            loadPageCounts(listener);
        }
    }

    public void setBook(EpubPagination book) {
        if (book != null) {
            this.book = book;
        }
    }

    /**
     * Start is the sum of the counts before index; end adds every count from index to the last
     * key, so it is the book total, e.g. counts 3,5,4 and index 1 give (3, 12). Keys are assumed
     * to run from 0 to size-1.
     */
    public Pair<Integer, Integer> getPageRange(int index) {
        int s = 0;
        for (int i = 0; i < index; i++) {
            Integer c = pageCounts.get(i);
            s += c == null ? 0 : c;
        }

        int e = s;
        for (int i = index; i < pageCounts.size(); i++) {
            Integer c = pageCounts.get(i);
            e += c == null ? 0 : c;
        }

        return new Pair<>(s, e);
    }

    /**
     * The chapter must already be counted; unboxing a missing entry throws NullPointerException.
     */
    public int getPageCount(int index) {
        return pageCounts.get(index);
    }

    private int getTotalPageCount() {
        int total = 0;
        for (int i = 0; i < pageCounts.size(); i++) {
            Integer p = pageCounts.get(i);
            total += p == null ? 0 : p;
        }
        return total;
    }

    /**
     * Pages before the chapter plus its share, over the book total, e.g. counts 3,5,4, index 1,
     * progress 0.4 give (3 + 2) / 12 ≈ 0.417.
     */
    public double getPageProgress(int index, double progress) {

        double t = 0;
        for (int i = 0; i < index; i++) {
            Integer p = pageCounts.get(i);
            t += p == null ? 0 : p;
        }

        return pageCounts.get(index) == null ? 0 : (t + pageCounts.get(index) * progress) / getTotalPageCount();
    }


    /**
     * Inverse of getPageProgress: counts 3,5,4 and progress 0.5 give target page 6, which is first
     * reached in chapter 1 with 3 pages before it, so the result is (1, 3 / 5 = 0.6).
     */
    public Pair<Integer, Double> getPositionAt(double progress) {

        int p = (int) (getTotalPageCount() * progress);
        int index = 0;
        int percent = 0;
        // if the target page is never reached, the last chapter index is used
        for (int i = 0; i < pageCounts.size(); i++) {
            index = i;
            Integer c = pageCounts.get(i);
            if (c != null) {
                percent += c;
                if (percent >= p) {
                    percent -= c;
                    break;
                }
            }
        }

        double offset = p - percent;
        // A missing or zero count becomes 1 so the division cannot be by zero.
        int count = pageCounts.get(index) == null ? 1 : pageCounts.get(index) > 0 ? pageCounts.get(index) : 1;
        return new Pair<>(index, offset / count);
    }

    /**
     * Synchronized, so parallel callers and the counting task never build the same chapter twice
     * at once; an index past the last chapter yields null.
     */
    public synchronized ChapterPage loadChapter(int index) {
        if (index >= book.getChapterCount()) {
            return null;
        }

        ChapterPage page = getCachedChapter(index);
        if (page != null) {
            return page;
        }

        String chapter = book.getChapterName(index);
        try {
            page = new ChapterPage(book.getBook(), book.getBasePath(), chapter, index);
            book.getBook().File.setCached(true);
            // Only a chapter that reads successfully is cached, then prepared.
            if (page.read()) {
                chapterRefs.put(index, new WeakReference<>(page));
                page.prepare();
                return page;
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            chapterRefs.remove(index);
        }
        return null;
    }

    /**
     * Cleared references are removed so the map does not fill with dead entries.
     */
    private ChapterPage getCachedChapter(int index) {
        WeakReference<ChapterPage> ref = chapterRefs.get(index);
        if (ref == null) {
            return null;
        }

        ChapterPage page = ref.get();
        if (page != null) {
            return page;
        }

        chapterRefs.remove(index);
        return null;
    }

    /**
     * Restarts counting from scratch: all counts are cleared, a run still in progress is stopped,
     * and every chapter is queued again.
     */
    public synchronized void startCounting(CountListener l) {
        listener = l;
        lock.lock();
        pageCounts.clear();
        lock.unlock();

        if (thread != null && executor != null && !executor.isTerminated()) {
            // shutdownNow interrupts the running task; interrupting the old watcher ends its wait
            // on the current future.
            executor.shutdownNow();
            thread.interrupt();
        }

        // One worker thread, so chapters are laid out one at a time in index order.
        executor = Executors.newSingleThreadExecutor();

        final Collection<Future<?>> futures = new LinkedList<>();
        List<String> chapters = book.getChapterNames();

        for (int i = 0; i < chapters.size(); i++) {
            lock.lock();
            // After the clear every key is absent unless a task of the stopped run stored a count
            // meanwhile; such chapters are not queued again.
            if (pageCounts.get(i) == null) {
                // Each task gets its own layout context, so no config is shared between layouts.
                PaintConfig config = createPaintConfig();
                PageCountTask task = new PageCountTask(i, new LayoutContext(config));
                futures.add(executor.submit(task));
            }
            lock.unlock();
        }

        final ExecutorService pool = executor;
        thread = new Thread() {
            @Override
            public void run() {
                super.run();

                for (Future<?> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                // Runs only after every future has returned or failed, so the file holds every
                // count this run produced.
                savePageCounts();
                if (pool != null) {
                    pool.shutdown();
                }

                // Locked on the paginator like startCounting, so a newer run's listener is never
                // cleared by an older watcher.
                synchronized (BookPaginator.this) {
                    if (thread == this) {
                        listener = null;
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Page area is the screen minus the side margin on both sides and minus the top/bottom and
     * bottom offsets, e.g. width 1080 with a 60 px margin gives a 960 px wide page.
     */
    private PaintConfig createPaintConfig() {

        int leftRight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_20);
        int topBottom = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
        int bottomPadding = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_30);
        int sh = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().heightPixels;
        int sw = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().widthPixels;

        return new PaintConfig(sw - 2 * leftRight, sh - bottomPadding - topBottom, 0, sw, sh, leftRight, leftRight);
    }

    /**
     * A missing file, malformed JSON or an empty file (null list) all fall back to startCounting
     * with this listener.
     */
    private void loadPageCounts(CountListener listener) {
        if (book == null) {
            return;
        }

        Gson gson = new Gson();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(book.getCacheDir() + "/page_count"));
            List<PageCountEntry> list = gson.fromJson(br, new TypeToken<List<PageCountEntry>>() {
            }.getType());
            if (list == null) {
                throw new FileNotFoundException();
            }

            lock.lock();

            pageCounts.clear();
            for (PageCountEntry e :
                    list) {
                pageCounts.put(e.contentIndex, e.pageCount);
            }

            lock.unlock();
        } catch (FileNotFoundException | JsonParseException e) {
            startCounting(listener);
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty map returns early, so an earlier cache file is never replaced by an empty one.
     */
    private void savePageCounts() {
        if (pageCounts.size() == 0) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        Writer writer = null;
        try {
            File file = new File(book.getCacheDir() + "/page_count");
            // The old file is deleted and recreated so no leftover content remains after the new
            // JSON.
            if (file.exists()) {
                file.delete();
            }
            FileUtils.createFile(file);
            writer = new FileWriter(file);
            lock.lock();

            // Entries are copied under the lock and written after it is released, so layout tasks
            // never wait on file output.
            Object[] items = pageCounts.entrySet().toArray();
            List<PageCountEntry> list = new ArrayList<>();
            for (Object obj :
                    items) {
                Map.Entry<Integer, Integer> o = (Map.Entry<Integer, Integer>) obj;
                PageCountEntry e = new PageCountEntry();
                e.contentIndex = o.getKey();
                e.pageCount = o.getValue();
                list.add(e);
            }

            lock.unlock();
            gson.toJson(list, writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops only the parsed-chapter cache; counts and any running count are kept.
     */
    public synchronized void onComplete() {
        chapterRefs.clear();
    }

    /**
     * Called from the counting thread after each chapter's count is stored, not once at the end.
     */
    public interface CountListener {
        void onComplete();
    }

    private class PageCountTask implements Runnable {
        private int index;
        private LayoutContext config;

        PageCountTask(int index, LayoutContext config) {
            this.index = index;
            this.config = config;
        }

        @Override
        public void run() {

            ChapterPage page = loadChapter(index);
            if (page == null) {
                return;
            }

            // Starts at one, so a chapter whose text is already at its end still counts as one
            // page; each further layout adds a page.
            int c = 1;
            PageLayouter layouter = new PageLayouter();
            layouter.setContext(config);
            layouter.setMode(2);

            PageBuffer buffer = new PageBuffer();
            // Both cursors start at the first line of the chapter; the buffer's range begins at
            // the end cursor.
            PageCursor start = new PageCursor(LineLocator.locate(page.textModel, 0));
            PageCursor end = new PageCursor(LineLocator.locate(page.textModel, start.getParagraphIndex()));
            end.moveTo(start.getElementIndex(), start.getCharIndex());
            buffer.resetRange(end);

            if (!end.getLine().isEndOfText()) {
                layouter.layoutPage(buffer, index);
                // Each page is laid out from the previous page's end cursor until the buffer
                // reports the end of the text.
                while (!buffer.isAtEnd()) {
                    buffer.resetRange(buffer.getEndCursor());
                    layouter.layoutPage(buffer, index);
                    c++;
                }
            }

            lock.lock();
            pageCounts.put(index, c);
            lock.unlock();

            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * One JSON record of the page_count file; the serialized names fix the keys that
     * loadPageCounts reads back.
     */
    private class PageCountEntry {
        @SerializedName("contentIndex")
        int contentIndex;

        @SerializedName("pageCount")
        int pageCount;

        PageCountEntry() {}
    }
}
