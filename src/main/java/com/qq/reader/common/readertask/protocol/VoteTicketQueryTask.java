/*
 * Points a JSON protocol task at the vote server's getAcctInfo path; the request carries no query
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class VoteTicketQueryTask extends ReaderProtocolJSONTask {
    public VoteTicketQueryTask(ProtocolTaskListener listener) {
        super(listener);
        this.mUrl = AppConfig2.VOTE_SERVER_URL + "getAcctInfo";
    }
}
