/*
 * Broadcast receiver base that filters for the push action. It turns the intent's extras into a
 * QRPushMessage and passes that to the subclass.
 */
package com.qq.reader.common.conn.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the messages of the app's own push channel (broadcast {@link #ACTION_MESSAGE} with the
 * extras "id", "type", "content") and hands each to {@link #onMessageReceived}.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.qq.reader.conn.socket.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and null intents are ignored. onReceive runs on the main thread.
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            onMessageReceived(context, QRPushMessage.fromIntent(intent));
        }
    }

    public abstract void onMessageReceived(Context context, QRPushMessage message);
}
