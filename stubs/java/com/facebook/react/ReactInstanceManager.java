/*
 * Unlike React Native, where getCurrentReactContext stays null until the creation started in the
 * background has finished, here the context is already set when createReactContextInBackground
 * returns.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager. No JavaScript engine runs on the JVM: creating
 * the context builds a ReactApplicationContext over the application, registers the packages'
 * native modules and view managers with its CatalystInstanceImpl and loads the JS bundle file
 * through a JSBundleLoader (which reads it). The context is created on the calling thread.
 */
public class ReactInstanceManager {

    private final Application application;
    private final String jsBundleFile;
    private final List<ReactPackage> packages;
    private final LifecycleState lifecycleState;
    private boolean hasStartedCreatingInitialContext;
    private ReactContext currentReactContext;

    ReactInstanceManager(Application application, String jsBundleFile, List<ReactPackage> packages,
                         LifecycleState lifecycleState) {
        this.application = application;
        this.jsBundleFile = jsBundleFile;
        this.packages = new ArrayList<>(packages);
        this.lifecycleState = lifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext) {
            throw new AssertionError("createReactContextInBackground should only be called once");
        }
        hasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(application);
        CatalystInstanceImpl catalyst = new CatalystInstanceImpl();
        context.initializeWithInstance(catalyst);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                catalyst.registerNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                catalyst.registerViewManager(viewManager);
            }
        }
        JSBundleLoader loader = jsBundleFile.startsWith("assets://")
                ? JSBundleLoader.createAssetLoader(application, jsBundleFile, false)
                : JSBundleLoader.createFileLoader(jsBundleFile, jsBundleFile, false);
        loader.loadScript(catalyst);
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(packages);
    }
}
