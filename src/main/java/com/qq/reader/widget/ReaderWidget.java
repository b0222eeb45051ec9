/*
 * Draws every instance of the home screen widget with one RemoteViews whose button starts the
 * app's launch activity. Standard update broadcasts reach onUpdate through AppWidgetProvider, and
 * the custom refresh broadcast redraws all instances at once.
 */
package com.qq.reader.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixlefen.fangtang.R;

/**
 * The home screen widget: a "continue reading" button that opens the app. The reader sends
 * {@link #ACTION_REFRESH} when what was read changed, and every widget is drawn again.
 */
public class ReaderWidget extends AppWidgetProvider {
    public static final String ACTION_REFRESH = "com.qq.reader.widget.ACTION_REFRESH";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The refresh broadcast carries no widget ids, so every id bound to this provider is
            // looked up.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ReaderWidget.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.reader_widget);
        // When the package has no launch activity, the button is drawn without a click action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // Request code 0 with the same intent gives every widget the same PendingIntent; newer
            // Android versions require a mutability flag such as FLAG_IMMUTABLE.
            views.setOnClickPendingIntent(R.id.reader_widget_open,
                    PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        // The one RemoteViews is applied to every id, so all instances look the same.
        for (int id : appWidgetIds) {
            manager.updateAppWidget(id, views);
        }
    }
}
