package com.facebook.react.bridge;

import android.content.res.AssetManager;

import com.facebook.react.uimanager.ViewManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native's CatalystInstanceImpl. No JavaScript runs: loading a script reads the
 * whole file (an asset or a file on disk), so that a bundle that is missing fails the way the
 * engine fails on it. Native modules and view managers are kept by
 * name.
 */
public class CatalystInstanceImpl implements CatalystInstance {

    private final Map<String, NativeModule> nativeModules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private String sourceURL;

    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public void registerViewManager(ViewManager viewManager) {
        viewManagers.put(viewManager.getName(), viewManager);
    }

    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String path = assetURL.startsWith("assets://") ? assetURL.substring("assets://".length()) : assetURL;
        try {
            read(assetManager.open(path));
            sourceURL = assetURL;
        } catch (IOException e) {
            throw new RuntimeException("Could not load script from asset " + assetURL, e);
        }
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        try {
            read(new FileInputStream(fileName));
            this.sourceURL = sourceURL;
        } catch (IOException e) {
            throw new RuntimeException("Could not load script from file " + fileName, e);
        }
    }

    private static void read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            stream.readAllBytes();
        }
    }

    @Override
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    @Override
    public boolean hasNativeModule(String moduleName) {
        return nativeModules.containsKey(moduleName);
    }

    @Override
    public String getSourceURL() {
        return sourceURL;
    }
}
