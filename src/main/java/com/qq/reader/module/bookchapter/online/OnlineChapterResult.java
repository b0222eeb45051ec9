/*
 * parse turns the server's JSON reply into one object that is both the book detail (through the
 * inherited readDetail and getters) and the ordered chapter list, and it keeps the raw reply text
 * for save. The lookups build fresh SparseArray maps from the list on each call, so they reflect
 * later edits the loader makes, such as prepended chapters or replaced rows. The price getters sum
 * the chapters' prices and apply the inherited discount. The several book getters all return this
 * same object, not a copy.
 */
package com.qq.reader.module.bookchapter.online;

import android.util.SparseArray;

import com.qq.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A server book's chapter list as the server answered it: the book's details ({@link
 * OnlineBookDetail}) and its chapters ({@link OnlineChapter2}, each with its price and key). The
 * book's data is held here, so {@link #getBookInfo()} and {@link #getOnlineBookInfo()} give this
 * result. {@link #save()} keeps the reply in the app's cache (chapters/&lt;bid&gt;.json).
 */
public class OnlineChapterResult extends OnlineBookDetail {
    private int batchFlag;
    private long timeStamp;
    private String raw = "";
    private final List<OnlineChapter2> chapters = new ArrayList<>();

    /** Reads the server's chapter list reply; null when its code is not 0. */
    public static OnlineChapterResult parse(JSONObject json) {
        // A missing code counts as -1, so a reply without one also gives null.
        if (json.optInt("code", -1) != 0) {
            return null;
        }
        OnlineChapterResult r = new OnlineChapterResult();
        // The book detail is read first, so getBookId is set before the chapters are built with
        // it.
        r.readDetail(json);
        // Kept for save; a result not made here has an empty raw, and save returns false for it.
        r.raw = json.toString();
        // Without a timestamp, the device's current time is used.
        r.timeStamp = json.optLong("timestamp", System.currentTimeMillis());
        JSONArray list = json.optJSONArray("chapters");
        // A missing chapters array gives an empty list, and entries that are not objects are
        // skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c != null) {
                OnlineChapter2 chapter = new OnlineChapter2(r.getBookId(), c.optInt("cid"), c.optString("title"),
                        c.optInt("price"));
                // A missing uuid falls back to the cid, matching the constructor's default.
                chapter.setUUID(c.optLong("uuid", c.optInt("cid")));
                chapter.setRedPacketAmount(c.optInt("redPacket"));
                r.chapters.add(chapter);
            }
        }
        return r;
    }

    public List<OnlineChapter2> getChapters() {
        return chapters;
    }

    /** The chapter with the id, or null. */
    public OnlineChapter2 getChapter(int chapterId) {
        // Linear scan; with duplicate ids, the first in list order wins.
        for (OnlineChapter2 c : chapters) {
            if (c.getChapterId() == chapterId) {
                return c;
            }
        }
        return null;
    }

    /** The id of the list's last chapter (the chapter count while the list is empty). */
    public int getLastChapterId() {
        // Example: a list ending with chapter id 57 gives 57; an empty list with a total of 120
        // gives 120.
        return chapters.isEmpty() ? getTotal() : chapters.get(chapters.size() - 1).getChapterId();
    }

    /** Each chapter's id mapped to its place in the list. */
    public SparseArray<Integer> getChapterPositions() {
        SparseArray<Integer> map = new SparseArray<>();
        for (int i = 0; i < chapters.size(); i++) {
            // With duplicate ids, the later position replaces the earlier one in the map.
            map.put(chapters.get(i).getChapterId(), i);
        }
        return map;
    }

    /** Each chapter's key mapped to its id (a chapter keeps its key when chapters move). */
    public SparseArray<Integer> getUuidMap() {
        SparseArray<Integer> map = new SparseArray<>();
        for (OnlineChapter2 c : chapters) {
            // When two chapters share a key, the map keeps the later one's id.
            map.put((int) c.getUUID(), c.getChapterId());
        }
        return map;
    }

    /** The list as a map of chapters (positions and the book's free state). */
    public OnlineChapterResult getChapterMap() {
        // Returns the same object, so edits through the map show in the list.
        return this;
    }

    public OnlineChapterResult getBookInfo() {
        return this;
    }

    public OnlineChapterResult getOnlineBookInfo() {
        return this;
    }

    public OnlineChapterResult getBookDetail() {
        return this;
    }

    public int getBatchFlag() {
        return batchFlag;
    }

    /** When the server made this list (0 for a list never loaded). */
    public long getTimeStamp() {
        return timeStamp;
    }

    /** The price of the chapters not free, before any discount. */
    public int getTotalPrice() {
        // Free chapters add 0, so the sum is the paid chapters' prices.
        int sum = 0;
        for (OnlineChapter2 c : chapters) {
            sum += c.getPrice();
        }
        return sum;
    }

    public int getPayPrice() {
        // Integer arithmetic with the discount read as a percentage, rounding down: 250 at 80
        // gives 200, and 99 at 50 gives 49.
        return getTotalPrice() * getDiscount() / 100;
    }

    public String getOriginPriceText() {
        return getTotalPrice() + "书币";
    }

    public String getDiscountPriceText() {
        return getPayPrice() + "书币";
    }

    /** Keeps the reply in the cache; false when it could not be written. */
    public boolean save() {
        // Nothing to write for a result not made by parse.
        if (raw.isEmpty()) {
            return false;
        }
        File dir = new File(ReaderApplication.getApplicationImp().getCacheDir(), "chapters");
        // mkdirs is tried only when the folder is missing; if it cannot be made, this returns
        // false before any file is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // One file per book id, overwritten by each save; try-with-resources closes the stream on
        // both paths.
        try (FileOutputStream out = new FileOutputStream(new File(dir, getBookId() + ".json"))) {
            out.write(raw.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
