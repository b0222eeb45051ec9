/*
 * When the broadcast arrives and the stored new-user alarm flag is on, reports a stat, turns the
 * flag off and opens NewUserAlarmActivity.
 */
package com.qq.reader.cservice.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.stat.commstat.CommStat;

/**
 * 提醒新用户的广播接收器.
 */
public class NewUserAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppConfig.BizKeys.isNewUserAlarmOn(context)){
            CommStat.report(53, 0);
            // Clearing the flag first makes later broadcasts do nothing.
            AppConfig.BizKeys.setNewUserAlarmOn(context,false);
            Intent newIntent = new Intent(context,NewUserAlarmActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    }
}
