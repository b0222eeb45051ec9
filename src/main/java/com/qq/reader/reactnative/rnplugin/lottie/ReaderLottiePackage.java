/*
 * Adds one view manager and no native modules to the React instance.
 */
package com.qq.reader.reactnative.rnplugin.lottie;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets RN pages show Lottie animations through {@link ReaderLottieViewManager}.
 */
public class ReaderLottiePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty: JS gets no callable module from this package, only the view.
        return new ArrayList<NativeModule>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> list = new ArrayList<ViewManager>();
        // A new manager per call; RN pages then use it under the name ReaderLottieView.
        list.add(new ReaderLottieViewManager());
        return list;
    }
}
