/*
 * Parses a push message's JSON and either opens its target at once, for a tapped notification, or
 * posts a notification that opens it later, for a pass-through. Both paths build the same intent
 * to MainActivity carrying the url as an extra. openTarget later hands that url to URLCenter and
 * removes the extra, so it runs only once. A message that is not JSON is logged and dropped.
 */
package com.qq.reader.common.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles a push message, a JSON object {"title", "content", "url"} whose url names what it
 * opens (an app URL or a web page). A tapped notification opens it: the home screen starts with
 * the url in {@link #EXTRA_PUSH_URL} and hands it to URLCenter. A pass-through message is shown
 * as a notification that does the same when tapped.
 */
public class PushMessageHandler {
    public static final int TYPE_PASS_THROUGH = 0;
    public static final int TYPE_NOTIFICATION_CLICK = 1;
    public static final String EXTRA_PUSH_URL = "push_url";

    private static final String TAG = "PushMessageHandler";
    private static final String CHANNEL_ID = "push";
    /** Notification ids, counted on from the time the class loaded: two messages never share one. */
    private static final AtomicInteger sNotifyId = new AtomicInteger((int) (System.currentTimeMillis() & 0x7fffffff));

    public static void handleMessage(Context context, String message, int type) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            Logger.e(TAG, "not a push message: " + message);
            return;
        }
        // optString gives "" for a missing url, which buildOpenIntent leaves off, so the intent
        // then just opens the home screen.
        Intent open = buildOpenIntent(context, json.optString("url"));
        // Any type other than TYPE_NOTIFICATION_CLICK, TYPE_PASS_THROUGH included, goes to notify.
        if (type == TYPE_NOTIFICATION_CLICK) {
            context.startActivity(open);
        } else {
            notify(context, json.optString("title"), json.optString("content"), open);
        }
    }

    /** The home screen, carrying the url when there is one. */
    private static Intent buildOpenIntent(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context, such as a receiver or service, start the activity.
        // CLEAR_TOP closes the screens above an existing home screen so it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(EXTRA_PUSH_URL, url);
        }
        return intent;
    }

    private static void notify(Context context, String title, String content, Intent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int id = sNotifyId.incrementAndGet();
        // The notification id serves as the request code, so each notification gets its own
        // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would rewrite the url of
        // earlier notifications with the newest one. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Android 8 (API 26) and later need a channel; creating one that already exists does not
        // make a second.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system icon when the app info has no icon id.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /**
     * Opens the url a push handed to the activity's intent, once; called by the home screen.
     */
    public static void openTarget(Activity activity, Intent intent) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The extra is removed before opening, so the same intent reaching openTarget again opens
        // nothing.
        intent.removeExtra(EXTRA_PUSH_URL);
        URLCenter.excuteURL(activity, url);
    }
}
