/*
 * Holds one process-wide ReactInstanceManager built from a ReactConfig and drives it. initialize
 * must run first; startContextCreation then builds the React context in the background, after
 * which getCurrentContext returns it and loadBundle can add extra bundles through BundleLoader.
 * startView and unmountView attach and detach components on root views. Each method does nothing,
 * or returns null, while the manager is null.
 */
package com.qq.reader.reactnative.rnplugin.bundle;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.io.FileNotFoundException;

/**
 * 负责 ReactInstanceManager 的构建，和 View 的加载销毁
 */

public class ReactNativeManager {

    private static final String TAG = ReactNativeManager.class.getSimpleName() + "xyz";

    /**
     * Public and static; set only by the first successful initialize and never reset here.
     */
    public static ReactInstanceManager instanceManager;

    /**
     * Only the first successful call builds; later calls ignore their reactConfig.
     */
    public static void initialize(Application application, ReactConfig reactConfig) throws FileNotFoundException {
        if (instanceManager == null) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .setSetupReactContextInBackgroundEnabled(true); // 开启创建 context 的 background 模式

            String commonBundlePath = reactConfig.getBundlePath();
            // Throwing here leaves instanceManager null, so a later call can retry with a valid
            // path.
            if (TextUtils.isEmpty(commonBundlePath)) {
                throw new FileNotFoundException("commonbundlePath is null!");
            }
            builder.setJSBundleFile(commonBundlePath);
            for (ReactPackage reactPackage : reactConfig.getPackages()) {
                builder.addPackage(reactPackage);
            }
            instanceManager = builder.build();
        }
    }

    public static void startContextCreation() {
        // The guard keeps repeated calls from starting a second background creation.
        if (instanceManager != null && !instanceManager.hasStartedCreatingInitialContext()) {
            instanceManager.createReactContextInBackground();
        }
    }

    public static ReactContext getCurrentContext() {
        // Can be null before the background creation completes.
        return instanceManager == null ? null : instanceManager.getCurrentReactContext();
    }

    public static void loadBundle(Context context, ReactContext reactContext, String bundlePath, boolean useDeveloperSupport) {
        // Extra bundles need a live context, so callers should wait until getCurrentContext
        // returns non-null.
        if (instanceManager == null || reactContext == null) {
            return;
        }
        BundleLoader.loadBundle(context, reactContext, bundlePath, useDeveloperSupport);
    }

    public static void startView(ReactRootView reactRootView, ComponentConfig config) {

        if (config == null || reactRootView == null || instanceManager == null) {
            return;
        }
        // The module name must match a component registered by the loaded JavaScript.
        String module = config.getComponentName();
        Bundle initialProps = config.getLaunchOptions();
        try {
            reactRootView.startReactApplication(instanceManager, module, initialProps);
        } catch (AssertionError e) {
            // startReactApplication 可能抛出 AssertionError，捕获后仅记录日志
            e.printStackTrace();
            Log.i(TAG, "AssertionError e " + e.getMessage());
        }
    }

    public static void unmountView(ReactRootView reactRootView) {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }
}
