/*
 * Maps a reading error code to a string resource and reads it through the application's context.
 * Several codes share one message, and a code outside the table gives null.
 */
package com.qq.reader.common.exception;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;

/** The text shown for an error code of opening or reading a book (the "read_error_type" codes). */
public class ReadErrorMessage {

    /** The message of the code, or null for a code that has none (the caller shows its own). */
    public static String getMessage(int errorCode) {
        int res;
        // Example: 1004 and 1005 both give the broken-file text, while 1007, which has no case,
        // falls to default and returns null without touching the resources.
        switch (errorCode) {
            case 1001:
            case 1002:
                res = R.string.read_error_chapter_missing;
                break;
            case 1003:
                res = R.string.read_error_file_missing;
                break;
            case 1004:
            case 1005:
                res = R.string.read_error_file_broken;
                break;
            case 1006:
                res = R.string.read_error_no_network;
                break;
            case 1008:
            case 1009:
                res = R.string.read_error_no_book_info;
                break;
            case 1010:
                res = R.string.read_error_buy_failed;
                break;
            default:
                return null;
        }
        return ReaderApplication.getApplicationImp().getString(res);
    }
}
