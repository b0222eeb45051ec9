/*
 * JSON protocol task that requests the fixed plugin-list URL and passes the response to the given
 * listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class PluginNetListTask extends ReaderProtocolJSONTask
{
    public PluginNetListTask(ProtocolTaskListener protocolTaskListener)
    {
        super(protocolTaskListener);
        mUrl = AppConfig2.PLUGIN_LIST_URL;
    }
}
