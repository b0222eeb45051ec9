/*
 * The base of a suggestion row's data: a keyword, a kind code and an attached tag, with the row's
 * icons left to subclasses.
 */
package com.qq.reader.module.bookstore.search;

/**
 * A row of the search suggestions: its keyword, its kind (mType: 0 a keyword, 13/17 a book on the
 * shelf, 15 an audio book, 14/16 an online direct hit) and what it stands for (mTag, e.g. the
 * shelf's Mark).
 */
public abstract class AbsSearchWords {
    /**
     * Set by the constructor; public, so callers can read and change it directly.
     */
    public int mType;
    public Object mTag;
    protected String mKeyWord;

    public AbsSearchWords(String keyWord, int type) {
        mKeyWord = keyWord;
        mType = type;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    /** The row's icons: [0] its icon, [1] its label (0: none). */
    public abstract int[] getIconResIds();
}
