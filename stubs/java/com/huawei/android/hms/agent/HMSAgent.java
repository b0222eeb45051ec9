package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.UUID;

/**
 * Stand-in for the Huawei HMS Agent (outside SDK, not served by a registry). There is no HMS
 * service on this host: init keeps the context, connect answers connected once init ran, and the
 * push token is a random id kept in this app's preferences until it is deleted. A new token is also
 * broadcast to the app's {@link PushReceiver} the way the push service does.
 */
public final class HMSAgent {
    private static final String PREFS = "hms_agent_standin";
    private static Context context;

    private HMSAgent() {
    }

    public static boolean init(Activity activity) {
        context = activity.getApplicationContext();
        return true;
    }

    public static boolean init(Application application) {
        context = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (context == null) {
            init(activity);
        }
        if (handler != null) {
            handler.onConnect(0);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (context == null) {
                if (handler != null) {
                    handler.onResult(-1, new TokenResult(-1, null));
                }
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
                Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
                intent.setPackage(context.getPackageName());
                intent.putExtra("device_token", token);
                context.sendBroadcast(intent);
            }
            if (handler != null) {
                handler.onResult(0, new TokenResult(0, token));
            }
        }

        public static void deleteToken(String token) {
            if (context == null || token == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (token.equals(prefs.getString("token", null))) {
                prefs.edit().remove("token").apply();
            }
        }
    }
}
