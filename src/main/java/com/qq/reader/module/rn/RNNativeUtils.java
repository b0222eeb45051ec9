/*
 * Static bridge that RN code calls into. It keeps a registry of handlers keyed by nativeManager
 * and routes actions, back navigation, URL opening and the enable/swipe-back flag to the matching
 * handler or its activity. It also exposes app, device and login values, along with logging and
 * stat reporting. Handlers are held weakly, so every routed call quietly does nothing when the key
 * is unknown or its handler has been garbage collected. A handler must be registered through the
 * RNHandler constructor before any call that names its key.
 */
package com.qq.reader.module.rn;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN与原生通用调用工具类
 * <p>
 * ----------------------------------------------------------------------------------------------------
 * 方法名称                | 参数说明                  | 处理方式
 * add                    | nativeManager\handler   | 注册handler
 * remove                 | nativeManager           | 移除handler
 * execute                | nativeManager\action\data | 调用指定handler处理action
 * openQurl               | nativeManager\qurl      | 使用qurl跳转界面
 * isBackToInitPage       | nativeManager\bool      | 设置handler是否启用及滑动返回
 * ----------------------------------------------------------------------------------------------------
 * <p>
 * 所有RN与界面相关操作请继承RNHandler
 */
public class RNNativeUtils {

    private static final String TAG = "RN_UTIL";

    /**
     * Keyed by nativeManager; the weak references keep this static map from holding handlers, and
     * through them their activities, alive after the page goes away.
     */
    private static Map<String, WeakReference<RNHandler>> mHandlers = new HashMap<>();

    public static void add(final String nativeManager, final RNHandler handler) {
        // A second add with the same key replaces the earlier handler.
        mHandlers.put(nativeManager, new WeakReference<RNHandler>(handler));
    }

    public static void remove(String nativeManager) {
        mHandlers.remove(nativeManager);
    }

    /**
     * 将action分发给nativeManager对应的handler处理
     */
    public static void execute(String nativeManager, String action, String data) {
        // The lookup has two steps: a missing key gives a null reference, and a collected handler
        // gives null from get(); in both cases the action is dropped.
        WeakReference<RNHandler> referenceHandler = mHandlers.get(nativeManager);
        if (referenceHandler != null) {
            RNHandler RNHandler = referenceHandler.get();
            if (RNHandler != null) {
                RNHandler.handleAction(action, data);
            }
        }
    }

    /**
     * 用于通知原生，RN已经处理完成回退操作，关闭当前界面
     */
    public static void navigationBack(String nativeManager) {
        WeakReference<RNHandler> referenceHandler = mHandlers.get(nativeManager);
        if (referenceHandler != null) {
            RNHandler RNHandler = referenceHandler.get();
            if (RNHandler != null) {
                RNHandler.getActivity().finish();
            }
        }
    }

    /**
     * 使用qurl跳转界面
     */
    public static void openQurl(String nativeManager, String qUrl) {
        // The URL is logged before the lookup, so it appears in the log even when no handler is
        // found; any exception from opening it is caught and printed rather than thrown back to
        // RN.
        Log.i(TAG, "qUrl is " + qUrl);
        try {
            WeakReference<RNHandler> referenceHandler = mHandlers.get(nativeManager);
            if (referenceHandler != null) {
                RNHandler RNHandler = referenceHandler.get();
                if (RNHandler != null) {
                    URLCenter.excuteURL(RNHandler.getActivity(), qUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置handler是否启用，并同步设置界面的滑动返回
     */
    public static void isBackToInitPage(String nativeManager, boolean isIntercept) {
        // One flag drives both the handler's enabled state and swipe-back. Activities that are not
        // ReaderBaseActivity only get the handler flag.
        Log.i(TAG, "isBackToInitPage………………" + isIntercept);
        WeakReference<RNHandler> referenceHandler = mHandlers.get(nativeManager);
        if (referenceHandler != null) {
            RNHandler RNHandler = referenceHandler.get();
            if (RNHandler != null) {
                RNHandler.setEnabled(isIntercept);
                //同步设置界面的滑动返回
                Activity activity = RNHandler.getActivity();
                if (activity instanceof ReaderBaseActivity) {
                    ((ReaderBaseActivity) activity).setSwipeBackEnable(isIntercept);
                }
            }
        }
    }

    public static String getSafekey() {
        Logger.i(TAG, "getSafekey()");
        return AppConfig.AppConfigStore.getSafeKey(ReaderApplication.getApplicationImp());
    }

    public static String getChannel() {
        Logger.i(TAG, "getChannel()");
        return DensityUtil.getChannel(ReaderApplication.getApplicationImp());
    }

    public static String getQimei() {
        return AppConfig.DeviceInfo.getImei(ReaderApplication.getApplicationImp());
    }

    public static String getSid() {
        // Appending an empty string turns the stored sid into text, and a value of 0 is reported
        // as an empty string: 0 becomes "" while 123 stays "123".
        final String sid = AppConfig.AppConfigStore.getSid() + "";
        return sid.equals("0") ? "" : sid;
    }

    /**
     * 获取WebLike标识
     */
    public static String getWebLike() {
        int webLike = AppConfig.BizKeys.getWebLike(ReaderApplication.getApplicationImp());
        //未设置(0)时默认为3
        webLike = webLike == 0 ? 3 : webLike;
        // For example, a stored 0 is returned as "3", while a stored 5 is returned as "5".
        return String.valueOf(webLike);
    }

    public static String getUin() {
        return LoginManager.getLoginUser().getUserId();
    }

    public static String getVersion() {
        return "fangtang_1.0.1.0888_android";
    }

    public static String getHeaders() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask();
        // Builds a fresh protocol task only to read its basic header, then serializes that header
        // to a JSON string with Gson.
        return new Gson().toJson(task.getBasicHeader());
    }

    public static void logInfo(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void analyticPointWithParameter(String eventName, String paramsJson) {
        // Converts the JSON object into flat string pairs for RDM.stat; a null paramsJson sends
        // the event with an empty map.
        Map<String, String> params = new HashMap<>();
        if (paramsJson != null) {
            try {
                JSONObject jsonParams = new JSONObject(paramsJson);
                Iterator iterator = jsonParams.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = jsonParams.getString(key);
                    params.put(key, value);
                }
            } catch (JSONException e) {
                // A parse error is printed, not rethrown, and the event is still reported below
                // with whatever pairs were added before the failure.
                e.printStackTrace();
            }
        }
        RDM.stat(eventName, params, ReaderApplication.getApplicationImp());
    }


}
