package com.facebook.react.bridge;

import android.content.Context;

/**
 * Stand-in for React Native's JSBundleLoader: a loader for one bundle, read from the app's assets
 * ("assets://path") or from a file, into a CatalystInstanceImpl.
 */
public abstract class JSBundleLoader {

    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl,
                                                   final boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public String loadScript(CatalystInstanceImpl instance) {
                instance.loadScriptFromAssets(context.getAssets(), assetUrl, loadSynchronously);
                return assetUrl;
            }
        };
    }

    public static JSBundleLoader createFileLoader(final String fileName, final String assetUrl,
                                                  final boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public String loadScript(CatalystInstanceImpl instance) {
                instance.loadScriptFromFile(fileName, assetUrl, loadSynchronously);
                return fileName;
            }
        };
    }

    /**
     * Loads the bundle into the instance and returns its source URL.
     */
    public abstract String loadScript(CatalystInstanceImpl instance);
}
