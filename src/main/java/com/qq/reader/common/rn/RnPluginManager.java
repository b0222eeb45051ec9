package com.qq.reader.common.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.qq.reader.reactnative.rnplugin.ReaderReactPackage;
import com.qq.reader.reactnative.rnplugin.bundle.ReactConfig;
import com.qq.reader.reactnative.rnplugin.bundle.ReactNativeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RnPluginManager
{
    public static boolean debugEnabled = false;

    public static boolean loadEnabled = true;

    private static final String TAG = RnPluginManager.class.getSimpleName();

    private static RnPluginManager instance;

    /**
     * The bundles ship in the app's assets: the common one that the React instance starts with and
     * one per page, named after the page's component.
     */
    private static final String BUNDLE_DIR = "rn/";

    private static final String COMMON_BUNDLE = "common.android.bundle";

    /**
     * How often, and how many times, the manager looks again for a React context that is still
     * being created.
     */
    private static final int CONTEXT_POLL_MS = 100;

    private static final int CONTEXT_POLL_TIMES = 50;

    private int loadCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 宿主侧回调
     */
    private RnPluginCallback callback = new RnPluginCallback()
    {
        @Override
        public void onLoadSuccess(RnRouteParams routeParams)
        {
        }

        @Override
        public void onLoadFailed(RnRouteParams routeParams, String reason)
        {
        }
    };

    /**
     * Lazily creates the single manager; because the method itself is synchronized, concurrent
     * first calls still create one instance.
     */
    public static synchronized RnPluginManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RnPluginManager.class)
            {
                if (instance == null)
                {
                    instance = new RnPluginManager();
                }
            }
        }
        return instance;
    }

    public void setCallback(RnPluginCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Opens an RN page: the checker page loads its bundle first and then opens it.
     */
    public static void startRnPage(Context context, String name, Bundle params)
    {
        Intent intent = new Intent(context, RnPluginCheckerActivity.class);
        intent.putExtra("route_params", new RnRouteParams(name, params));
        if (!(context instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks that the common bundle and the page's bundle ship with the app, starts the React
     * instance on the common bundle, loads the page's bundle into it and reports the outcome to the
     * callback.
     */
    public void initPlugins(Context context, RnRouteParams routeParams)
    {
        loadCount++;
        Context appContext = context.getApplicationContext();
        if (!loadEnabled || routeParams == null || TextUtils.isEmpty(routeParams.name))
        {
            callback.onLoadFailed(routeParams, "load disabled or no page");
            return;
        }
        final String pageBundle = BUNDLE_DIR + routeParams.name + ".android.bundle";
        if (!hasBundle(appContext, BUNDLE_DIR + COMMON_BUNDLE) || !hasBundle(appContext, pageBundle))
        {
            callback.onLoadFailed(routeParams, "bundle missing: " + pageBundle);
            return;
        }
        try
        {
            ReactNativeManager.initialize((Application) appContext, new ReactConfig()
            {
                @Override
                public String getBundlePath()
                {
                    return "assets://" + BUNDLE_DIR + COMMON_BUNDLE;
                }

                @Override
                public List<ReactPackage> getPackages()
                {
                    return getReactPackages();
                }
            });
            ReactNativeManager.startContextCreation();
        } catch (Exception e)
        {
            Log.e(TAG, "start react instance failed", e);
            callback.onLoadFailed(routeParams, e.getMessage());
            return;
        }
        loadPageBundle(appContext, routeParams, "assets://" + pageBundle, CONTEXT_POLL_TIMES, loadCount);
    }

    /**
     * Loads the page bundle once the React context exists, looking again every CONTEXT_POLL_MS
     * while it is being created. A newer load makes an older one stop.
     */
    private void loadPageBundle(final Context context, final RnRouteParams routeParams, final String bundlePath,
                                final int triesLeft, final int load)
    {
        if (load != loadCount)
        {
            return;
        }
        ReactContext reactContext = ReactNativeManager.getCurrentContext();
        if (reactContext == null)
        {
            if (triesLeft <= 0)
            {
                callback.onLoadFailed(routeParams, "react context not created");
                return;
            }
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadPageBundle(context, routeParams, bundlePath, triesLeft - 1, load);
                }
            }, CONTEXT_POLL_MS);
            return;
        }
        try
        {
            ReactNativeManager.loadBundle(context, reactContext, bundlePath, debugEnabled);
        } catch (RuntimeException e)
        {
            Log.e(TAG, "load bundle failed: " + bundlePath, e);
            callback.onLoadFailed(routeParams, e.getMessage());
            return;
        }
        callback.onLoadSuccess(routeParams);
    }

    /**
     * A bundle counts as present when its asset opens and is not empty.
     */
    private static boolean hasBundle(Context context, String assetPath)
    {
        InputStream in = null;
        try
        {
            in = context.getAssets().open(assetPath);
            return in.read() != -1;
        } catch (IOException e)
        {
            return false;
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Builds a new list on every call, with ReaderReactPackage first and the other packages in
     * this fixed order.
     */
    public static List<ReactPackage> getReactPackages()
    {
        List<ReactPackage> list = new ArrayList<ReactPackage>();
        list.add(new ReaderReactPackage());
        list.add(new com.rnjsc.RnJscPackage());
        list.add(new com.qq.reader.reactnative.rnplugin.lottie.ReaderLottiePackage());
        list.add(new com.qq.reader.reactnative.rnplugin.qrviews.QRViewsPackage());
        list.add(new com.qq.reader.module.rn.constant.RnConstantPackage());
        return list;
    }

}
