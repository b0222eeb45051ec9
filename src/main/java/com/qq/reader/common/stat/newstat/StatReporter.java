/*
 * Reports exposure ("shown") and click ("clicked") events. buildParams folds a StatNode chain into
 * a StatParams, and its map, including "path", is handed to a short background task. That task
 * adds "pre", passes the map to RDM.stat and posts it as JSON through upload. Both the task and
 * the HTTP request go through TaskScheduler, so callers return before anything is sent.
 */
package com.qq.reader.common.stat.newstat;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.stat.newstat.statinfo.StatInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己独立接入统计
 */
public class StatReporter {

    /**
     * 上报运营位曝光
     */
    public static void report(StatNode statStepNode) {
        report(null, statStepNode);
    }

    /**
     * Click report for params already built. The live map of statParams is queued, so changes made
     * to statParams before the task runs are sent too.
     */
    public static void send(StatParams statParams) {
        enqueueClicked(statParams.getParamsWithPath());
    }

    /**
     * @param params   附加参数
     */
    public static void report(Map<String, String> params, StatNode stepNode) {
        // 上报曝光
        enqueueShown(buildParams(params, stepNode).getParamsWithPath());
    }

    /**
     * Applies the extra params first, then each StatInfo from stepNode up through getParentStat.
     * For a repeated key the farthest ancestor wins: with a child giving cl=1 and its parent cl=2,
     * the result holds cl=2. stepNode must be non-null, since the loop reads it before any check.
     */
    public static StatParams buildParams(Map<String, String> params, StatNode stepNode) {
        StatParams result = new StatParams();
        result.addParams(params);
        StatNode node = stepNode;
        do {
            StatInfo statInfo = node.getStatInfo();
            if (statInfo != null) {
                statInfo.applyTo(result);
            }
            node = node.getParentStat();
        } while (node != null);
        return result;
    }

    /**
     * 曝光进任务队列
     */
    private static void enqueueShown(final Map<String, String> params) {
        ReaderShortTask task = new ReaderShortTask() {

            @Override
            public String getTaskName() {
                return "ReaderStatTask";
            }

            @Override
            public void run() {
                super.run();
                reportShown(params);
            }
        };

        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 点击进任务队列
     */
    private static void enqueueClicked(final Map<String, String> params) {
        ReaderShortTask task = new ReaderShortTask() {

            @Override
            public String getTaskName() {
                return "ReaderStatTask";
            }

            @Override
            public void run() {
                super.run();
                reportClicked(params);
            }
        };

        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 上报运营位曝光
     */
    private static void reportShown(Map<String, String> params) {
        addPreParam(params);
        RDM.stat("shown", params, ReaderApplication.getApplicationImp());
        upload("shown", params);
    }

    /**
     * 上报运营位点击
     */
    private static void reportClicked(Map<String, String> params) {
        addPreParam(params);
        RDM.stat("clicked", params, ReaderApplication.getApplicationImp());
        upload("clicked", params);
    }

    /**
     * Sends the event to the server's stat path; the reply is not read.
     */
    public static void upload(String event, Map<String, String> params) {
        final String body;
        try {
            JSONObject json = new JSONObject().put("event", event);
            if (params != null) {
                // The map may be a synchronized map, whose entries must be iterated while holding
                // its lock; the JSONObject constructor walks all entries here.
                synchronized (params) {
                    json.put("params", new JSONObject(params));
                }
            }
            body = json.toString();
        } catch (JSONException e) {
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask() {
            {
                mUrl = AppConfig2.STAT_URL;
                mRequest = body;
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    private static void addPreParam(Map<String, String> params) {
        // Writes into the caller's map, so "pre" also ends up in the JSON built by upload.
        params.put("pre", String.valueOf(AppConfig.BizKeys.getPreValue(ReaderApplication.getApplicationImp())));
    }
}
