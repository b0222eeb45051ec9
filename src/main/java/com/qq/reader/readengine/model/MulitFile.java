/*
 * Tracks a server book's chapters as numbered files. init takes the current chapter and the count
 * from an OnlineTag and reloads chapter details from the cached chapter-list JSON when none are
 * held or a refresh is asked. After that the count only grows, through putChapters and
 * findNewFile. init keeps the index at 1 or more, but setIndex does not. Chapter details are
 * transient and rebuilt empty on deserialization, so the first init after a restore reloads them;
 * the state methods that touch fields are synchronized on the instance.
 */
package com.qq.reader.readengine.model;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The chapter files of a book read from the server, one file per chapter (ids 1 to the count):
 * which chapter is read, how many there are, which are kept on the device and what is known of each.
 */
public class MulitFile implements java.io.Serializable {
    private final int sourceType;
    private String bookId = "";
    /**
     * 1-based; init never leaves it below 1.
     */
    private int index = 1;
    /**
     * At least 1 after init; isLastFile compares index against it.
     */
    private int fileCount = 1;
    /**
     * Keyed by chapter id. Being transient, the map is left null by deserialization, so readObject
     * must recreate it before any lookup.
     */
    private transient Map<Integer, OnlineChapter2> chapters = new HashMap<>();

    public MulitFile(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        chapters = new HashMap<>();
    }

    /** Takes the tag's book, chapter count and current chapter; refresh drops the chapters known. */
    public synchronized void init(OnlineTag tag, boolean refresh) {
        bookId = tag.getBookId();
        // The larger of the tag's two counts, floored at 1. Counts 0 and 0 still give one file;
        // counts 120 and 118 give 120.
        fileCount = Math.max(1, Math.max(tag.getChapterCount(), tag.getTotalFileCount()));
        // A tag with a chapter id of 0 or below starts at chapter 1.
        index = Math.max(1, tag.getCurChapterId());
        // Details are reloaded when asked or when none are held, for example at the first init
        // after deserialization; otherwise the known details survive a re-init.
        if (refresh || chapters.isEmpty()) {
            chapters.clear();
            loadChapters();
        }
    }

    /** Reads the book's chapter list as the last chapter list reply left it in the cache. */
    private void loadChapters() {
        // The file is cache/chapters/<bookId>.json; init sets bookId before calling this method.
        File file = new File(new File(ReaderApplication.getApplicationImp().getCacheDir(), "chapters"), bookId + ".json");
        if (!file.isFile()) {
            return;
        }
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            OnlineChapterResult result = OnlineChapterResult.parse(new org.json.JSONObject(text));
            if (result != null) {
                putChapters(result.getChapters());
            }
        } catch (java.io.IOException | org.json.JSONException e) {
            // On a read or JSON failure the details are cleared, so no partial list is kept.
            chapters.clear();
        }
    }

    /** Takes what a chapter list tells of its chapters; the count grows to the last of them. */
    public synchronized void putChapters(java.util.List<OnlineChapter2> list) {
        // A later entry with the same id replaces the earlier one. A count of 50 with a list
        // ending at chapter 52 makes the count 52, and the count never shrinks here.
        for (OnlineChapter2 c : list) {
            chapters.put(c.getChapterId(), c);
            fileCount = Math.max(fileCount, c.getChapterId());
        }
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized void setIndex(int index) {
        // Not clamped, unlike init; a value of 0 makes isFirstFile true.
        this.index = index;
    }

    public synchronized int getFileCount() {
        return fileCount;
    }

    /** A chapter newer than the known last one came: the count grows to it. */
    public synchronized void findNewFile(int chapterId) {
        // Smaller ids change nothing: with 50 known, 53 raises the count to 53, while 40 leaves it
        // at 50.
        fileCount = Math.max(fileCount, chapterId);
    }

    public synchronized boolean isFirstFile() {
        // The test is <= and >=, so an index outside 1..count still reads as being at an end.
        return index <= 1;
    }

    public synchronized boolean isLastFile() {
        return index >= fileCount;
    }

    /** Whether the chapter's file is kept on the device. */
    public boolean checkExist(int chapterId) {
        // Looks on disk on every call, so a chapter file written or deleted in the meantime is
        // seen at once.
        return new File(OnlineReadService.getChapterPath(bookId, chapterId)).exists();
    }

    /** What is known of the chapter, null when nothing is. */
    public synchronized OnlineChapter2 getChapterInfo(int chapterId) {
        return chapters.get(chapterId);
    }
}
