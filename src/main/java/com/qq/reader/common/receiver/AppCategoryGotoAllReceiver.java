/*
 * On any broadcast, records "全部" as the selected book-city category for the application context.
 * It then sends an ACTION_CATEGORY_GOTO_ALL broadcast so that another receiver can do the jump.
 */
package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;

public class AppCategoryGotoAllReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ((AppConfig.BookCity) null)
                .setSelectedCategory(context.getApplicationContext(), "全部");

        // 发送一个广播做出定向跳转的任务
        Intent goIntent = new Intent(AppConstants.ACTION_CATEGORY_GOTO_ALL);
        context.sendBroadcast(goIntent);
    }

}
