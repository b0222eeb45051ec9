/*
 * Carries how a chapter purchase ended, from ChapterPurchaseTask to its listener: the book, the
 * chapter the outcome concerns, the code and a message. It is immutable and Serializable, so it
 * can travel in an Intent or a Bundle.
 */
package com.qq.reader.cservice.buy.chapter;

import java.io.Serializable;

/** How buying chapters ended: the server's code (0 bought, -2 the balance falls short, -1 login) and message. */
public class ChapterPayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String bookId;
    /**
     * On success the last chapter bought; on a refusal the chapter that was refused.
     */
    private final int chapterId;
    private final int resultCode;
    private final String resultStr;

    public ChapterPayResult(String bookId, int chapterId, int resultCode, String resultStr) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.resultCode = resultCode;
        this.resultStr = resultStr;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultStr() {
        return resultStr;
    }
}
