package com.qq.reader.common.rn;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.qq.reader.reactnative.rnplugin.ReaderReactPackage;

import java.util.ArrayList;
import java.util.List;

public class RnPluginManager
{
    public static boolean debugEnabled = false;

    public static boolean loadEnabled = true;

    private static final String TAG = RnPluginManager.class.getSimpleName();

    private static RnPluginManager instance;

    private int loadCount = 0;

    /**
     * 宿主侧回调
     */
    private RnPluginCallback callback = new RnPluginCallback()
    {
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

    public void initPlugins(Context context, RnRouteParams routeParams)
    {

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
