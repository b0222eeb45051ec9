/*
 * Points a JSON protocol task at the book-score upload endpoint with bid and score as query
 * parameters; a float score of 4.5 is written as 4.5.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class UploadBookUserScoreTask extends ReaderProtocolJSONTask {
    public UploadBookUserScoreTask(long bookId, float score, ProtocolTaskListener listener) {
        super(listener);
        this.mUrl = AppConfig2.UPLOAD_BOOK_SCORE_URL + "?bid=" + bookId + "&score=" + score;
    }
}
