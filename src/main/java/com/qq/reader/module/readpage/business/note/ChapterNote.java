/*
 * Parses one note object from the server's notes list into immutable fields. The fields are the
 * passage it covers (start chapter and offset to end chapter and offset), the quoted line, the
 * note text and its praise count. NoteManager builds these while filtering a fetch by chapter. It
 * later sorts them by start chapter, then start offset.
 */
package com.qq.reader.module.readpage.business.note;

import org.json.JSONObject;

/** One of the reader's notes as the server lists it: the passage (chapters, offsets), its line and text. */
public class ChapterNote {
    private final String id;
    private final long bookId;
    private final int startCid;
    private final long startOffset;
    private final int endCid;
    private final long endOffset;
    private final String lineContent;
    private final String note;
    private final int agree;

    public ChapterNote(JSONObject json) {
        // The opt getters never throw on a missing key: strings come back empty and numbers 0. So
        // a note without startCid lands in chapter 0, and one without agree has no praise.
        id = json.optString("paraCmtId");
        bookId = json.optLong("bid");
        startCid = json.optInt("startCid");
        startOffset = json.optLong("startOffset");
        endCid = json.optInt("endCid");
        endOffset = json.optLong("endOffset");
        lineContent = json.optString("lineContent");
        note = json.optString("note");
        agree = json.optInt("agree");
    }

    public String getId() {
        return id;
    }

    public long getBookId() {
        return bookId;
    }

    public int getStartCid() {
        return startCid;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public int getEndCid() {
        return endCid;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public String getLineContent() {
        return lineContent;
    }

    public String getNote() {
        return note;
    }

    public int getAgree() {
        return agree;
    }
}
