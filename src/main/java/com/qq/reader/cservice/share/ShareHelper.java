/*
 * Sends a prepared share to WeChat, QQ/Qzone or the Android share sheet, chosen by a platform
 * code, and builds each platform's message from ShareParams. The helpers localImage and link pick
 * the image file and the target URL that every route reuses. Only share() broadcasts the outcome
 * afterwards. shareLink and shareImage open the system sheet directly and send no broadcast.
 */
package com.qq.reader.cservice.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qq.reader.share.ShareParams;
import com.qq.reader.share.platform.ImageDownloadShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * Hands a prepared share to its platform: WeChat (chat or moments), QQ / Qzone, or the system
 * share sheet (Weibo and "more"). Every share ends with the broadcast
 * {@link #ACTION_SHARE_RESULT} (extra "success"), which the reader page listens for.
 */
public class ShareHelper {
    public static final String ACTION_SHARE_RESULT = "com.qq.reader.share.respon";

    /**
     * Platform codes accepted by share(). Codes 0–4 have their own routes, and any other value, 5
     * included, takes the default branch.
     */
    public static final int PLATFORM_WX_CIRCLE = 0;
    public static final int PLATFORM_WX_FRIEND = 1;
    public static final int PLATFORM_QQ = 2;
    public static final int PLATFORM_QZONE = 3;
    public static final int PLATFORM_WEIBO = 4;
    public static final int PLATFORM_MORE = 5;

    /**
     * App ids handed to the WeChat and QQ SDKs. WeChat registration with its id must succeed
     * before anything is sent there.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Shares the params on the platform (a SharePlatform type) and reports the result.
     *
     * @return whether the share went out
     */
    public static boolean share(Activity activity, int platform, ShareParams params) {
        // Both WeChat codes share one route and differ only in the timeline flag. The same holds
        // for the QQ codes and the qzone flag.
        boolean sent;
        switch (platform) {
            case PLATFORM_WX_CIRCLE:
            case PLATFORM_WX_FRIEND:
                sent = shareToWeChat(activity, params, platform == PLATFORM_WX_CIRCLE);
                break;
            case PLATFORM_QQ:
            case PLATFORM_QZONE:
                sent = shareToQQ(activity, params, platform == PLATFORM_QZONE);
                break;
            case PLATFORM_WEIBO:
                // The Weibo route uses the system sheet. Its text is buildShareText(activity) when
                // a summary is set, else the bare content. Its image is the local file, if any.
                sent = shareWithSystem(activity, localImage(params),
                        params.getSummary() != null ? params.buildShareText(activity) : params.getContent());
                break;
            default:
                // When canShare returns true the system sheet is never opened and the share counts
                // as sent. Otherwise the sheet gets the title-plus-link text.
                sent = params.canShare(activity) || shareWithSystem(activity, localImage(params), linkText(params));
                break;
        }
        // The result is broadcast on every route, failed ones included, before it is returned.
        sendResult(activity, sent);
        return sent;
    }

    /** The system share sheet with a title and a link. */
    public static boolean shareLink(Activity activity, String title, String url) {
        String text = TextUtils.isEmpty(title) ? url : (TextUtils.isEmpty(url) ? title : title + " " + url);
        return shareWithSystem(activity, null, text);
    }

    /** The system share sheet with a local image and a text. */
    public static boolean shareImage(Activity activity, String imagePath, String text) {
        return shareWithSystem(activity, imagePath, text);
    }

    public static void sendResult(Context context, boolean success) {
        Intent intent = new Intent(ACTION_SHARE_RESULT);
        intent.putExtra("success", success);
        context.sendBroadcast(intent);
    }

    /**
     * Treats the params' site url as a local file path. It returns the path only when it is
     * non-empty and the file exists, else null, so callers fall back to a link or text share.
     */
    private static String localImage(ShareParams params) {
        String path = params.getSiteUrl();
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }

    /**
     * Joins the content and the link with a space. With content "Read this" and link "u", the
     * result is "Read this u". A missing link gives the content alone, which may itself be null.
     */
    private static String linkText(ShareParams params) {
        String title = params.getContent();
        String url = link(params);
        if (TextUtils.isEmpty(url)) {
            return title;
        }
        return TextUtils.isEmpty(title) ? url : title + " " + url;
    }

    /** The page the share links to: an image share's target, else (as the book shares set it) the image url. */
    private static String link(ShareParams params) {
        return params instanceof ImageDownloadShare ? params.getTargetUrl() : params.getImageUrl();
    }

    private static boolean shareToWeChat(Activity activity, ShareParams params, boolean timeline) {
        // The API is created with signature checking on. A failed registerApp returns false before
        // any message is built.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        if (!api.registerApp(WX_APP_ID)) {
            return false;
        }
        WXMediaMessage message;
        String image = localImage(params);
        // A local image file, when present, is sent as an image message without title or
        // description. Otherwise a webpage message carries the link, with the content as title and
        // the summary as description.
        if (image != null) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(image);
            message = new WXMediaMessage(imageObject);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(link(params)));
            message.title = params.getContent();
            message.description = params.getSummary();
        }
        // The thumbnail goes on either kind of message whenever the params hold a bitmap.
        if (params.getImage() != null) {
            message.setThumbImage(params.getImage());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in ms tags the request, so each send gets its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // The circle code posts to the timeline, and the friend code to a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private static boolean shareToQQ(Activity activity, ShareParams params, boolean qzone) {
        // Builds the keyed bundle the QQ SDK's shareToQQ reads: title, summary, target URL and,
        // when a file exists, a local image path.
        Bundle bundle = new Bundle();
        bundle.putString("title", params.getContent());
        bundle.putString("summary", params.getSummary());
        bundle.putString("targetUrl", link(params));
        String image = localImage(params);
        if (image != null) {
            bundle.putString("imageLocalUrl", image);
        }
        // cflag 1 marks the share for Qzone, 0 for a plain QQ share.
        bundle.putInt("cflag", qzone ? 1 : 0);
        // A one-element array lets the anonymous listener write the result. It starts true and is
        // set false only by onError or onCancel.
        final boolean[] sent = {true};
        Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
                sent[0] = false;
            }

            @Override
            public void onCancel() {
                sent[0] = false;
            }
        });
        return sent[0];
    }

    /**
     * Builds an ACTION_SEND intent. It carries the text when the text is non-empty, and also an
     * image when a content URI can be made for the path.
     */
    private static boolean shareWithSystem(Activity activity, String imagePath, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(text)) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Uri stream = null;
        // The FileProvider authority is the package name plus ".fileprovider". An
        // IllegalArgumentException, as getUriForFile throws for a file outside the provider's
        // paths, leaves stream null, and the share goes out as text only.
        if (imagePath != null) {
            try {
                stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imagePath));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (stream != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, stream);
            // The receiving app gets read permission on the content URI. Without it, that app
            // could not open the image.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        try {
            // The chooser has no title. Any RuntimeException from starting it, such as no activity
            // to handle the intent, makes the share report false.
            activity.startActivity(Intent.createChooser(send, null));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
