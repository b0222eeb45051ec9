/*
 * Builds and holds one book's chapter marks behind a single shared instance. parse starts a worker
 * thread that runs parseFile. Under the instance lock, the worker installs the result, then saves
 * it through MarkDao and reports MSG_PARSED. A generation counter lets only the newest parse's
 * result count. stop, reset and destroy make a running parse end early and drop its result.
 * epubMarks builds marks from an epub's own table of contents instead.
 */
package com.qq.reader.module.bookchapter;

import android.widget.Toast;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.charset.CharsetUtil;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.model.BookUtils;
import com.qq.reader.view.ReaderToast;

import format.epub.common.filesystem.FileRef;
import format.epub.common.formats.FormatHandler;
import format.epub.common.formats.FormatRegistry;
import format.epub.common.formats.OEBFormatHandler;
import format.epub.common.pagination.ChapterInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The table of contents of a local text book: parses the file for chapter headings (one mark per
 * chapter: its byte offset and title), keeps them in MarkDao, and tells its listener
 * ({@link #MSG_PARSED}) when they are ready. A book without headings gets one mark "首页" at 0.
 */
public class MarkManager {
    public static final int MSG_PARSED = 300;
    /** A title longer than this is body text, not a heading. */
    private static final int MAX_TITLE = 40;
    /**
     * A heading is a trimmed line that begins with a numbered chapter term, "chapter" plus a
     * number in any case, or one of a few named section words; anything may follow.
     */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|chapter\\s*[0-9]+|序章|序言|楔子|引子|尾声|后记|番外).*",
            Pattern.CASE_INSENSITIVE);
    private static MarkManager instance;

    private Mark[] marks;
    private MarkListener listener;
    private volatile boolean parsing;
    private volatile boolean stopped;
    /**
     * Raised by every parse. A worker whose captured value no longer matches has lost to a newer
     * parse and leaves all state alone.
     */
    private int generation;

    public interface MarkListener {
        void onResult(int what, Mark mark);
    }

    public static synchronized MarkManager getInstance() {
        if (instance == null) {
            instance = new MarkManager();
        }
        return instance;
    }

    /** Stops a running parse and drops the manager (the reader is closed). */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop(true);
            instance = null;
        }
    }

    public synchronized Mark[] getMarks() {
        return marks;
    }

    public synchronized void setMarks(Mark[] marks) {
        this.marks = marks;
    }

    public synchronized void setListener(MarkListener listener) {
        this.listener = listener;
    }

    public boolean isParsing() {
        return parsing;
    }

    /** Stops a running parse; its result is dropped. clearListener also forgets the listener. */
    public synchronized void stop(boolean clearListener) {
        stopped = true;
        if (clearListener) {
            listener = null;
        }
    }

    /** Forgets the marks of the book read before. */
    public synchronized void reset() {
        stop(false);
        marks = null;
    }

    /**
     * Parses the book at path in the background (encoding: the CharsetUtil code, -1 to detect).
     * needTip shows a short note that the contents are being made.
     */
    public void parse(final int encoding, final String path, final String bookName, boolean needTip) {
        final int gen;
        synchronized (this) {
            // The generation, stop flag and parsing flag are set together under the lock, so an
            // older worker finishing now sees the mismatch and returns.
            gen = ++generation;
            stopped = false;
            parsing = true;
        }
        if (needTip) {
            // The note is posted to the main looper so the toast is shown on the UI thread,
            // whichever thread calls parse.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在生成目录…", Toast.LENGTH_SHORT).show();
                }
            });
        }
        new Thread("MarkManager") {
            @Override
            public void run() {
                Mark[] result = null;
                try {
                    // A negative encoding asks BookUtils to detect the charset first. An
                    // IOException leaves result null, which is dropped like a stopped parse.
                    result = parseFile(encoding < 0 ? BookUtils.detectCharset(path) : encoding, path, bookName);
                } catch (IOException e) {
                    result = null;
                }
                MarkListener l;
                synchronized (MarkManager.this) {
                    // A stale worker returns without clearing parsing, since that flag now belongs
                    // to the newer parse.
                    if (gen != generation) {
                        return;
                    }
                    parsing = false;
                    if (stopped || result == null) {
                        return;
                    }
                    marks = result;
                    l = listener;
                }
                // Saving and the callback run outside the lock, on this worker thread, so the
                // listener is not called on the UI thread. The listener itself was read under the
                // lock.
                MarkDao.getInstance().saveChapterMarks(path, result);
                if (l != null) {
                    l.onResult(MSG_PARSED, null);
                }
            }
        }.start();
    }

    /** The chapter marks of the file, line by line, with the byte offset of each heading line. */
    static Mark[] parseFile(int encoding, String path, String bookName) throws IOException {
        Charset cs = Charset.forName(CharsetUtil.toEncodingName(encoding));
        // UTF-16 text is read two bytes per code unit, and its newline unit is '\n' next to a zero
        // byte, in byte order. Every other encoding is scanned one byte at a time and split on
        // '\n'. An odd trailing byte in UTF-16 is ignored.
        boolean wide = encoding == CharsetUtil.UTF16LE || encoding == CharsetUtil.UTF16BE;
        List<Mark> list = new ArrayList<>();
        long length = new java.io.File(path).length();
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            long offset = 0;
            long lineStart = 0;
            int b;
            // Ends early when the instance's stop flag is set. The partial list is then dropped by
            // the worker's check.
            while ((b = in.read()) != -1 && !isStopped()) {
                int b2 = -1;
                if (wide) {
                    b2 = in.read();
                    if (b2 == -1) {
                        break;
                    }
                }
                offset += wide ? 2 : 1;
                boolean newline = wide
                        ? (encoding == CharsetUtil.UTF16LE ? b == '\n' && b2 == 0 : b == 0 && b2 == '\n')
                        : b == '\n';
                if (newline) {
                    addHeading(list, line.toByteArray(), cs, bookName, path, length, lineStart);
                    line.reset();
                    // lineStart is the byte offset just past the newline, so each mark points at
                    // its heading's first byte. E.g. in a single-byte file beginning "ab\n", the
                    // next line starts at 3.
                    lineStart = offset;
                } else if (line.size() < MAX_TITLE * 4 + 8) {
                    line.write(b);
                    if (wide) {
                        line.write(b2);
                    }
                }
            }
            // The last line has no newline after it, so it is checked here.
            addHeading(list, line.toByteArray(), cs, bookName, path, length, lineStart);
        }
        // An empty file, or one with no headings, still gets a single mark at offset 0.
        if (list.isEmpty()) {
            Mark front = new LocalMark(bookName, path, length, MarkDao.TYPE_CHAPTER, false);
            front.setStartPoint(0);
            front.setDescriptionStr("首页");
            list.add(front);
        }
        return list.toArray(new Mark[0]);
    }

    /** An epub's own table of contents, each entry a chapter mark at the start of the chapter it opens. */
    public static Mark[] epubMarks(String path, String bookName) {
        FileRef file = FileRef.fromPath(path);
        FormatHandler handler = FormatRegistry.getInstance().getHandler(file);
        List<ChapterInfo> toc = handler instanceof OEBFormatHandler
                ? ((OEBFormatHandler) handler).readToc(file) : new ArrayList<ChapterInfo>();
        Mark[] marks = new Mark[toc.size()];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = new LocalMark(bookName, path, 0, MarkDao.TYPE_CHAPTER, false);
            // The start point packs the entry's chapter index with zeros for the rest, so it
            // points at the chapter's beginning. The file length is passed as 0.
            marks[i].setStartPoint(DensityUtil.encodePosition(toc.get(i).getChapterIndex(), 0, 0, 0));
            marks[i].setDescriptionStr(toc.get(i).getTitle());
            // This line runs only when the handler is an OEBFormatHandler, because any other
            // handler gives an empty table and the loop never runs, so the cast holds.
            marks[i].setFree(((OEBFormatHandler) handler).holds(file, toc.get(i).getHref()));
        }
        return marks;
    }

    private static boolean isStopped() {
        // Reads the static instance rather than any given manager. After destroy, with no
        // instance, a running parse reads on to the end, and its result is then dropped by the
        // stop flag.
        MarkManager m = instance;
        return m != null && m.stopped;
    }

    private static void addHeading(List<Mark> list, byte[] bytes, Charset cs, String bookName, String path,
            long length, long start) {
        // The byte order mark is removed, and trim strips blanks and a trailing carriage return,
        // before the length and pattern checks.
        String text = new String(bytes, cs).replace("\uFEFF", "").trim();
        if (text.length() == 0 || text.length() > MAX_TITLE || !HEADING.matcher(text).matches()) {
            return;
        }
        Mark m = new LocalMark(bookName, path, length, MarkDao.TYPE_CHAPTER, false);
        m.setStartPoint(start);
        m.setDescriptionStr(text);
        list.add(m);
    }
}
