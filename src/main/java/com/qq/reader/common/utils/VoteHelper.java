/*
 * Builds a vote-page url from the book, chapter and entry, hands it to URLCenter and returns its
 * result.
 */
package com.qq.reader.common.utils;

import android.app.Activity;

import com.qq.reader.common.qurl.URLCenter;

/**
 * Opens the vote screen (reward, recommend ticket, monthly ticket) for a book through the app's
 * URL router.
 */
public class VoteHelper {

    /** voteType: 0 reward, 1 recommend ticket, 2 monthly ticket; origin names the entry. */
    public static boolean openVotePage(Activity activity, boolean fromEndPage, long bookId, int voteType,
            int chapterId, int origin) {
        String page;
        switch (voteType) {
            case 0:
                page = "reward";
                break;
            case 2:
                page = "monthlyticket";
                break;
            // Every type other than 0 and 2, including 1, opens the recommend-ticket page.
            default:
                page = "recommend";
                break;
        }
        // Example: book 123, type 2, chapter 5 and origin 1 give page "monthlyticket" with
        // "?bid=123&cid=5&isFrom=1".
        String url = "uniteqqreader://nativepage/client/" + page + "?bid=" + bookId + "&cid=" + chapterId
                + "&isFrom=" + origin;
        return URLCenter.excuteURL(activity, url);
    }
}
