/*
 * JS-facing bridge module. Methods that open pages are posted to the main thread and return
 * nothing to JS; the getters run synchronously and hand their string straight back; logging and
 * analytics calls go through at once on the thread the bridge calls them on.
 */
package com.qq.reader.reactnative.rnplugin;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.qq.reader.module.rn.RNNativeUtils;

/**
 * The "RNNativeUtils" module JS calls: page actions go to RNNativeUtils on the main thread (they open
 * screens and dialogs), the session values are read at once.
 */
@ReactModule(name = RNNativeModule.NAME)
public class RNNativeModule extends ReactContextBaseJavaModule {

    /**
     * JS looks the module up by this name; changing it breaks every JS caller.
     */
    public static final String NAME = "RNNativeUtils";

    /**
     * Bound to the main looper, so posted work runs on the UI thread in the order it was posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RNNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void execute(final String nativeManager, final String action, final String data) {
        // The bridge calls ReactMethods off the UI thread; posting moves the call onto it and
        // returns at once, so JS cannot learn whether the action ran.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RNNativeUtils.execute(nativeManager, action, data);
            }
        });
    }

    @ReactMethod
    public void navigationBack(final String nativeManager) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RNNativeUtils.navigationBack(nativeManager);
            }
        });
    }

    @ReactMethod
    public void openQurl(final String nativeManager, final String qurl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RNNativeUtils.openQurl(nativeManager, qurl);
            }
        });
    }

    @ReactMethod
    public void isBackToInitPage(final String nativeManager, final boolean isIntercept) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RNNativeUtils.isBackToInitPage(nativeManager, isIntercept);
            }
        });
    }

    /**
     * A blocking synchronous method: the JS thread waits for the return value, so the call must be
     * quick and must not touch views.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSafekey() {
        return RNNativeUtils.getSafekey();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSid() {
        return RNNativeUtils.getSid();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getUin() {
        return RNNativeUtils.getUin();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getWebLike() {
        return RNNativeUtils.getWebLike();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getHeaders() {
        return RNNativeUtils.getHeaders();
    }

    /**
     * Not posted: runs on the bridge's native-module thread.
     */
    @ReactMethod
    public void logInfo(String tag, String msg) {
        RNNativeUtils.logInfo(tag, msg);
    }

    @ReactMethod
    public void logError(String tag, String msg) {
        RNNativeUtils.logError(tag, msg);
    }

    @ReactMethod
    public void analyticPointWithParameter(String eventName, String paramsJson) {
        RNNativeUtils.analyticPointWithParameter(eventName, paramsJson);
    }
}
