/*
 * Registers RnConstantModule with React Native. Each createNativeModules call makes a new module
 * bound to the given context, and the package adds no view managers.
 */
package com.qq.reader.module.rn.constant;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports the install's fixed values to RN pages through {@link RnConstantModule}.
 */
public class RnConstantPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> list = new ArrayList<NativeModule>();
        list.add(new RnConstantModule(reactContext));
        return list;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, because the package contributes no views.
        return new ArrayList<ViewManager>();
    }
}
