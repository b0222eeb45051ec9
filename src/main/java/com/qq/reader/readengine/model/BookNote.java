/*
 * A serializable record of a reader's note on a passage. One constructor fills it from stored or
 * listed data, the other from a fresh selection, and a few setters update it later. String fields
 * start empty, and the constructors and setChapterName turn null into empty. Position is kept as
 * start and end chapter ids, uuids, offsets and a paragraph offset.
 */
package com.qq.reader.readengine.model;

import java.io.Serializable;

/**
 * A note (an "idea") the reader wrote on a passage of a book: where it lies (start and end
 * chapter, uuid and offset, the paragraph's offset), the passage, the note's text, whether it is
 * private, and its server id once posted.
 */
public class BookNote implements Serializable {
    /**
     * -1 until a constructor or setId sets it; the selection constructor leaves it at -1.
     */
    private long id = -1L;
    private String uuid;
    private String paraCommentId;
    private long bookId;
    private String bookName = "";
    private String author = "";
    private String chapterName = "";
    private String lineContent = "";
    private String noteContent = "";
    private long createTime;
    private long startUuid;
    private long endUuid;
    private int startCid;
    private int endCid;
    private long startOffset;
    private long endOffset;
    /**
     * -1 until setParagraphOffset is called; neither constructor sets it.
     */
    private int paragraphOffset = -1;
    private int noteType;
    private boolean isPrivate;
    private boolean spotHidden;
    private boolean reply;
    private boolean online;

    /**
     * A note as a list or a share builds it: its ids, book, passage, text and time, where it lies
     * (start and end chapter with their uuids), the book's id and the note's type.
     */
    public BookNote(long id, long startOffset, String bookName, String author, String chapterName,
            String lineContent, String noteContent, long createTime, int startCid, long startUuid,
            int endCid, long endUuid, long bookId, int noteType) {
        // This form leaves endOffset at 0 and the uuid, privacy and online flags unset.
        this.id = id;
        this.startOffset = startOffset;
        this.bookName = bookName == null ? "" : bookName;
        this.author = author == null ? "" : author;
        this.chapterName = chapterName == null ? "" : chapterName;
        this.lineContent = lineContent == null ? "" : lineContent;
        this.noteContent = noteContent == null ? "" : noteContent;
        this.createTime = createTime;
        this.startCid = startCid;
        this.startUuid = startUuid;
        this.endCid = endCid;
        this.endUuid = endUuid;
        this.bookId = bookId;
        this.noteType = noteType;
    }

    /** A note on a selected passage: its start and end, the book, chapters and offsets, the text. */
    public BookNote(long start, long end, long bookId, int startCid, long startOffset, int endCid,
            long endOffset, String lineContent) {
        // The selection form stores start and end as the uuids and stamps the creation time with
        // the current time. Book name, author, chapter name and note text stay empty.
        this.startUuid = start;
        this.endUuid = end;
        this.bookId = bookId;
        this.startCid = startCid;
        this.startOffset = startOffset;
        this.endCid = endCid;
        this.endOffset = endOffset;
        this.lineContent = lineContent == null ? "" : lineContent;
        this.createTime = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The note's key: its server id once posted, else its local id. */
    public String getUuid() {
        return uuid;
    }

    public String getParaCommentId() {
        return paraCommentId;
    }

    public void setParaCommentId(String paraCommentId) {
        this.paraCommentId = paraCommentId;
        // The uuid takes only the first para comment id set; later calls change paraCommentId but
        // not the uuid.
        if (uuid == null) {
            uuid = paraCommentId;
        }
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName == null ? "" : chapterName;
    }

    public String getLineContent() {
        return lineContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        // Unlike the constructors, this setter stores null as it is.
        this.noteContent = noteContent;
    }

    /** The same as {@link #getNoteContent()}. */
    public String getContent() {
        return noteContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartUuid() {
        return startUuid;
    }

    public long getEndUuid() {
        return endUuid;
    }

    public int getStartCid() {
        return startCid;
    }

    public int getEndCid() {
        return endCid;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public int getNoteType() {
        return noteType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isSpotHidden() {
        // Neither constructor nor any setter here sets this or reply, so notes built here report
        // false for both.
        return spotHidden;
    }

    public boolean isReply() {
        return reply;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
