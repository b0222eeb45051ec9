/*
 * Loads an extra JavaScript bundle into a live React context at most once per path. It picks an
 * asset or file loader from the path's prefix and records the path in a process-wide map before
 * its script runs.
 */
package com.qq.reader.reactnative.rnplugin.bundle;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;
import java.util.Map;

public class BundleLoader {

    /**
     * Shared by all calls and never cleared here, so a path stays marked for the life of the
     * process.
     */
    private static Map<String, Boolean> loadedBundles = new HashMap<>();

    public static void loadBundle(Context context, ReactContext reactContext,
                                   String bundlePath, boolean useDeveloperSupport) {

        if (TextUtils.isEmpty(bundlePath)) {
            return;
        }
        if (loadedBundles.get(bundlePath) != null && loadedBundles.get(bundlePath)) {
            return;
        }

        JSBundleLoader bundleLoader;
        if (bundlePath.startsWith("assets://")) {
            bundleLoader = JSBundleLoader.createAssetLoader(context, bundlePath, useDeveloperSupport);
        } else {
            // Paths without the prefix are read from the file system, with the path also used as
            // the source URL.
            bundleLoader = JSBundleLoader.createFileLoader(bundlePath, bundlePath, useDeveloperSupport);
        }

        if (bundleLoader != null) {
            loadedBundles.put(bundlePath, true);
            bundleLoader.loadScript((CatalystInstanceImpl) reactContext.getCatalystInstance());
        }
    }
}
