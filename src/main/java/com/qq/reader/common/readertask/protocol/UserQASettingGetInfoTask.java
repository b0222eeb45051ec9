/*
 * Hands the listener to the JSON protocol task superclass and sets no URL of its own.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class UserQASettingGetInfoTask extends ReaderProtocolJSONTask {
    public UserQASettingGetInfoTask(ProtocolTaskListener listener) {
        super(listener);
    }
}
