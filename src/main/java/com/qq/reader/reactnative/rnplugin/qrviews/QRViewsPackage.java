/*
 * Adds QRLoadingViewManager, and no native modules, to the React instance.
 */
package com.qq.reader.reactnative.rnplugin.qrviews;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's own native views for RN pages (the common loading view).
 */
public class QRViewsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty: no native module comes from this package.
        return new ArrayList<NativeModule>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> list = new ArrayList<ViewManager>();
        // A new manager per call, the only view this package registers.
        list.add(new QRLoadingViewManager());
        return list;
    }
}
