/*
 * Sends a login-success report to the server in the background. reportLogin builds a listener that
 * only logs the reply or the error, wraps it with the refresh flag in a LoginSuccessReportTask,
 * and queues that task on the shared TaskScheduler.
 */
package com.qq.reader.common.login.helper;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.LoginSuccessReportTask;
import com.qq.reader.common.readertask.TaskScheduler;

/** 登录成功上报 */
public class LoginReporter {
	
	/** 用户登录后通知服务器 */
	public static void reportLogin(boolean isRefresh) {
		Logger.i("reportLogin", "isRefresh = " + (isRefresh ? "isRefresh" : "noRefresh"));
		
		// Results are only logged, so the caller gets nothing back and a failed report is not
		// retried here.
		final ProtocolTaskListener reportListener = new ProtocolTaskListener() {
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask rpt, String result, long size) {
				Logger.i("reportLogin", "OK......" + result);
			}

			@Override
			public void onConnectionError(ReaderProtocolTask rpt, Exception e) {
				Logger.i("reportLogin", "ERROR......" + e.toString());
			}
		};
		
		LoginSuccessReportTask reportTask = new LoginSuccessReportTask(isRefresh, reportListener);

        TaskScheduler.getInstance().addTask(reportTask);
	}
}
