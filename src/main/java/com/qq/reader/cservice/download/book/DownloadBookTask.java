/*
 * The identity fields are final and fixed at construction. Progress, size, state and the flags are
 * volatile, so a write on one thread is seen by reads on other threads without locks. Their
 * setters are package-private, so only code in this package changes them. The constructor
 * normalizes its input: a null name or author becomes empty, a null format becomes txt, and a
 * negative size becomes 0.
 */
package com.qq.reader.cservice.download.book;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.download.task.state.TaskStateEnum;

import java.io.File;

/**
 * A whole server book to download into one local file (files/books/&lt;id&gt;.txt): what the book is,
 * how far the download got (chapters done of all) and its state.
 */
public class DownloadBookTask {
    private final long id;
    private final String name;
    private final String author;
    private final String coverUrl;
    private final String bookFormat;
    private final int chapterCount;
    private final String drmFlag;
    private final int version;
    private volatile long size;
    private volatile long currentSize;
    /**
     * Every task starts as Prepared until code in the package moves it on.
     */
    private volatile TaskStateEnum state = TaskStateEnum.Prepared;
    private volatile boolean onlyDownloadIcon;
    /**
     * Set by the package to ask for a pause; nothing in this class acts on it.
     */
    private volatile boolean pauseRequested;

    public DownloadBookTask(long id, String name, String author, String coverUrl, String bookFormat,
            int chapterCount, String drmFlag, int version, long size) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.author = author == null ? "" : author;
        this.coverUrl = coverUrl;
        this.bookFormat = bookFormat == null ? "txt" : bookFormat;
        this.chapterCount = chapterCount;
        this.drmFlag = drmFlag;
        this.version = version;
        // Example: a size of -5 is stored as 0.
        this.size = Math.max(0L, size);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name the downloaded file goes by: the book's name, or its id. */
    public String getFullName() {
        // An empty name, including a null name passed to the constructor, gives the id, e.g. 42.
        return name.isEmpty() ? String.valueOf(id) : name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getDrmFlag() {
        return drmFlag;
    }

    public int getVersion() {
        return version;
    }

    /** How much there is to download (chapters). */
    public long getSize() {
        return size;
    }

    /**
     * Package-private, as are the other setters of progress and state.
     */
    void setSize(long size) {
        this.size = size;
    }

    /** How much has come (chapters). */
    public long getCurrentSize() {
        return currentSize;
    }

    void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getFilePath() {
        // The format chosen at construction is the extension: id 42 with format qteb gives
        // files/books/42.qteb. Only the path is built; nothing is created on disk here.
        File dir = new File(ReaderApplication.getApplicationImp().getFilesDir(), "books");
        return new File(dir, id + "." + bookFormat).getPath();
    }

    public TaskStateEnum getState() {
        return state;
    }

    void setState(TaskStateEnum state) {
        this.state = state;
    }

    public void setIsOnlyDownLoadIcon(boolean onlyDownloadIcon) {
        this.onlyDownloadIcon = onlyDownloadIcon;
    }

    boolean isPauseRequested() {
        return pauseRequested;
    }

    void setPauseRequested(boolean pauseRequested) {
        this.pauseRequested = pauseRequested;
    }
}
