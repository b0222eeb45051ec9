/*
 * Lets a praise toggle update any praisable item the same way: record whether this reader praised
 * it, and step its count up or down.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

/** Something the reader can praise: its praise count and whether this reader praised it. */
public interface Agreeable {
    /** 1: praised by this reader, 2: not (any more). */
    void setAgreed(int agreed);

    long getAgreeCount();

    void addAgreeCount();

    void reduceAgreeCount();
}
