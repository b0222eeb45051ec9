/*
 * Holds the server's view of one note, keyed by a uuid that is fixed at construction so it can
 * serve as NoteManager's map key.
 */
package com.qq.reader.module.readpage.business.note;

/** What the server told of one of the reader's notes: its id, praise count and whom it answers. */
public class NoteItem {
    private final String uuid;
    private int agreeCount;
    /**
     * Starts empty and has no setter here, so getReplyNickName never returns null.
     */
    private String replyNickName = "";

    public NoteItem(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public String getReplyNickName() {
        return replyNickName;
    }
}
