/*
 * Builds the whole query in the constructor, with the book and author names URL-encoded; the
 * request is a GET without login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks to be told when a book that search did not find comes out.
 */
public class BookReleaseAlertTask extends ReaderProtocolJSONTask {
    public BookReleaseAlertTask(String bookName, String authorName, ProtocolTaskListener listener) {
        super(listener);
        mUrl = AppConfig2.BOOK_RELEASE_ALERT_URL + "bookname=" + encode(bookName) + "&authorname=" + encode(authorName);
    }

    /**
     * Null becomes empty, so a missing author sends "authorname=" with no value, and a space
     * becomes "+". UTF-8 is always present in Java, so the fallback to the raw text isn't reached.
     */
    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
