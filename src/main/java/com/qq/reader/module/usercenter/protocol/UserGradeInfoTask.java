/*
 * Builds the grade-info request for one user; the listener goes to the parent task's constructor.
 */
package com.qq.reader.module.usercenter.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/** Asks for a user's grow level, privileges and gifts. */
public class UserGradeInfoTask extends ReaderProtocolJSONTask {
    public UserGradeInfoTask(long userId, ProtocolTaskListener listener) {
        super(listener);
        // The id is appended with no separator, so the configured URL must end exactly where the
        // id goes.
        mUrl = AppConfig2.GrowLevelConfig.gradeInfoUrl + userId;
    }
}
