package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Huawei HMS push receiver (outside SDK, not served by a registry). The host
 * delivers the push service's broadcasts here; onReceive dispatches them to the overridable
 * callbacks: a token (ACTION_TOKEN, extra "device_token"), a pass-through message (ACTION_MESSAGE,
 * extra "msg_data" bytes), a notification event (ACTION_EVENT, extra "event_type" naming an
 * {@link Event}, the other extras as the bundle) and the connection state (ACTION_STATE, extra
 * "push_state").
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    public static final String ACTION_STATE = "com.huawei.intent.action.PUSH_STATE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_EVENT.equals(action)) {
            String type = extras.getString("event_type");
            if (type != null) {
                onEvent(context, Event.valueOf(type), extras);
            }
        } else if (ACTION_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }

    public boolean onPushMsg(Context context, byte[] data, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle bundle) {
    }

    public void onPushState(Context context, boolean connected) {
    }

    public void onToken(Context context, String token, Bundle bundle) {
    }
}
