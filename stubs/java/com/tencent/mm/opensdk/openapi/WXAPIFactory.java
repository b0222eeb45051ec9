package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat open SDK's factory (outside SDK, not served by a registry). The API it
 * makes looks for the WeChat app (package com.tencent.mm) on the device; a request is handed to
 * that app as an intent (action {@link #ACTION_SEND}, the message's fields as extras), and
 * without the app nothing is sent.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.opensdk.action.SEND";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendMessageToWX.Req) || !isWXAppInstalled()) {
                return false;
            }
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            Intent intent = new Intent(ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("scene", send.scene);
            if (send.message != null) {
                intent.putExtra("title", send.message.title);
                intent.putExtra("description", send.message.description);
                intent.putExtra("thumbData", send.message.thumbData);
                if (send.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                } else if (send.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("imagePath", ((WXImageObject) send.message.mediaObject).imagePath);
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
