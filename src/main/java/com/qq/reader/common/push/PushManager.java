/*
 * Picks one push platform for the device, starts its registration and reports it. init reads a
 * stored JSON launch record (time "lct", platform code "lcp"). If the record is older than two
 * days, it asks PushPlatformResolver again and saves a new record; otherwise it rebuilds the
 * handler from the stored code. When no handler is chosen it falls back to Xiaomi, then calls
 * register(). While PushRegistrationHolder has no token, a network listener runs init again on
 * reconnect, and the shared registration supplies the token and platform that reportRegistration
 * sends.
 */
package com.qq.reader.common.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.push.platform.HuaweiPushPlatform;
import com.qq.reader.common.push.platform.OppoPushPlatform;
import com.qq.reader.common.push.platform.PushPlatformApi;
import com.qq.reader.common.push.platform.XiaoMiPushPlatform;
import com.qq.reader.common.readertask.NetworkStateForConfig;
import com.qq.reader.common.stat.newstat.StatReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * 实例
     */
    private static PushManager instance = new PushManager();

    /**
     * 上报注册信息时使用的设备标识
     */
    public static String imei = "";

    /**
     * 实现各个平台初始化的handler
     */
    private PushPlatformApi handler = null;

    private PushManager() {
    }

    /**
     * 获取单例模式下的实例
     */
    public static PushManager getInstance() {

        return instance;
    }

    /**
     * Null until init has run.
     */
    public PushPlatformApi getHandler() {
        return handler;
    }

    /**
     * Lets the chosen platform connect with an activity (Huawei needs one to get its token).
     */
    public void connect(Activity activity) {
        // Does nothing before init has picked a handler.
        if (handler != null) {
            handler.connect(activity);
        }
    }

    /*
    *记录push启动的时间和平台
     */
    public static void saveLaunchRecord(int platform) {
        // Codes 0, 1 and 2 stand for Xiaomi, Huawei and OPPO, the same codes init reads back from
        // "lcp".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lct", System.currentTimeMillis());
            jsonObject.put("lcp", platform);
            AppConfig.AppConfigStore.saveLaunchInfo(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        // The identifier is read again on each init call, including re-runs from the network
        // listener.
        imei = AppConfig.DeviceInfo.getImei(context);
        try {
            String infoStr = AppConfig.AppConfigStore.getLaunchInfo();
            // No record yet reads as an empty one, so the platform is resolved below. An
            // unparsable record throws here and is caught below, leaving handler unchanged.
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(infoStr) ? "{}" : infoStr);
            // A missing "lct" reads as 0, so the age check below then passes and the platform is
            // resolved afresh.
            long time = jsonObject.optLong("lct");
            int platform = jsonObject.optInt("lcp");
            // 上次记录超过两天则重新检测平台,否则沿用记录的平台
            if (System.currentTimeMillis() - time > 2 * 24 * 60 * 60 * 1000) {
                PushPlatform platformEnum = PushPlatformResolver.resolve(context);
                // NONE matches no case, so handler keeps its previous value and no record is
                // saved, and the next init resolves again.
                switch (platformEnum) {
                    case XIAOMI:
                        handler = new XiaoMiPushPlatform();
                        saveLaunchRecord(0);
                        break;
                    case HUAWEI:
                        handler = new HuaweiPushPlatform();
                        saveLaunchRecord(1);
                        break;
                    case OPPO:
                        handler = new OppoPushPlatform();
                        saveLaunchRecord(2);
                        break;
                }
            } else {
                // Any other stored code matches no case and leaves handler as it was.
                switch (platform) {
                    case 0:
                        handler = new XiaoMiPushPlatform();
                        break;
                    case 1:
                        handler = new HuaweiPushPlatform();
                        break;
                    case 2:
                        handler = new OppoPushPlatform();
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stat names the platform about to register: the holder's platform when a handler
        // exists, otherwise Xiaomi, matching the fallback created just below.
        Map<String, String> params = new HashMap<>();
        if (handler != null) {
            params.put("platform", PushRegistrationHolder.registration.platform.toString());
        } else {
            params.put("platform", PushPlatform.XIAOMI.toString());
        }
        RDM.stat("PUSH_SDK_INIT", params, ReaderApplication.getApplicationImp());
        if (handler == null) {
            handler = new XiaoMiPushPlatform();
        }
        // Runs on every init call, so each reconnect without a token registers again.
        handler.register();
        // Until a token arrives, each reconnect runs init again (the listener removes itself then).
        if (TextUtils.isEmpty(PushRegistrationHolder.registration.tokenOrRegId)) {
            NetworkStateForConfig.getInstance().addListener(networkListener);
        }
    }


    /**
     * Sends the same imei, token and platform under one event name to both RDM and StatReporter;
     * imei stays empty until init has run.
     */
    public void reportRegistration() {
        Map<String, String> params = new HashMap<>();
        params.put("imei", imei);
        params.put("token", PushRegistrationHolder.registration.tokenOrRegId);
        params.put("platform", PushRegistrationHolder.registration.platform.toString());
        RDM.stat("PUSH_SDK_REGIST", params, ReaderApplication.getApplicationImp());
        StatReporter.upload("PUSH_SDK_REGIST", params);
    }

    /**
     * The broadcast carries only its action, with no extras.
     */
    public void sendInitBroadcast() {
        Intent intent = new Intent("BROADCAST_ACTION_PUSH_INITIALIZED");
        ReaderApplication.getApplicationImp().sendBroadcast(intent);
    }

    /**
     * On each connect it re-runs init while the holder has no token, and removes itself once one
     * exists; disconnects are only logged.
     */
    private NetworkStateForConfig.NetworkStateListener networkListener = new NetworkStateForConfig.NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            if (connected) {
                Logger2.log("PhoneStateChangeListene:", "Data Connected.");
                if (TextUtils.isEmpty(PushRegistrationHolder.registration.tokenOrRegId)) {
                    init(ReaderApplication.getApplicationImp());
                } else {
                    NetworkStateForConfig.getInstance().removeListener(networkListener);
                }
            } else {
                Logger2.log("PhoneStateChangeListener:", "Data Disonnected.");
            }
        }
    };
}
