/*
 * Receives push messages but does nothing with them, since onMessageReceived has an empty body.
 */
package com.qq.reader.common.receiver;

import android.content.Context;

import com.qq.reader.common.conn.socket.PushMessageReceiver;
import com.qq.reader.common.conn.socket.QRPushMessage;

public class QRPushReceiver extends PushMessageReceiver
{
    @Override
    public void onMessageReceived(Context context, QRPushMessage message)
    {

    }

}
