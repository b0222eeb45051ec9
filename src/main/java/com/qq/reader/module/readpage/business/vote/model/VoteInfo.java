/*
 * Public mutable fields with no checks, filled in by whoever opens the vote screen; voteType and
 * origin are taken as given.
 */
package com.qq.reader.module.readpage.business.vote.model;

/**
 * A request to open the vote screen from the reader: the book and chapter, the vote (0 reward, 1
 * recommend ticket, 2 monthly ticket), where it comes from and whether from the end page.
 */
public class VoteInfo {
    public long bookId;
    public int chapterId;
    public int voteType;
    public int origin;
    public boolean fromEndPage;
}
