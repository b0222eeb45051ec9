/*
 * Immutable value of one push message, built from an intent's extras by fromIntent.
 */
package com.qq.reader.common.conn.socket;

import android.content.Intent;

/**
 * A message of the app's own push channel as a receiver gets it: its id, type and JSON body.
 */
public class QRPushMessage {
    private final String id;
    private final int type;
    private final String content;

    public QRPushMessage(String id, int type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    /** The message an intent of {@link PushMessageReceiver#ACTION_MESSAGE} carries. */
    public static QRPushMessage fromIntent(Intent intent) {
        // Missing extras give a null id or content and type 0. For example, an intent with only
        // "content" yields id null and type 0.
        return new QRPushMessage(intent.getStringExtra("id"), intent.getIntExtra("type", 0),
                intent.getStringExtra("content"));
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
