/*
 * Registers one native module and no view managers with the React instance.
 */
package com.qq.reader.reactnative.rnplugin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own native module for RN pages: {@link RNNativeModule}, which hands JS calls to
 * RNNativeUtils.
 */
public class ReaderReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> list = new ArrayList<NativeModule>();
        // A fresh module is made for each React context that asks, each with its own main-thread
        // handler.
        list.add(new RNNativeModule(reactContext));
        return list;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list: this package adds no views.
        return new ArrayList<ViewManager>();
    }
}
