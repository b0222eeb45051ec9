/*
 * Unlike React Native's builder, which asks for a bundle only when developer support is off, build
 * here throws whenever no JS bundle file was set.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManagerBuilder: collects the application, the JS bundle
 * file and the packages for {@link ReactInstanceManager}.
 */
public class ReactInstanceManagerBuilder {

    private Application application;
    private LifecycleState initialLifecycleState;
    private String jsBundleFile;
    private final List<ReactPackage> packages = new ArrayList<>();

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        this.initialLifecycleState = state;
        return this;
    }

    /**
     * The stand-in always creates the context on the calling thread; the flag is accepted only.
     */
    public ReactInstanceManagerBuilder setSetupReactContextInBackgroundEnabled(boolean enabled) {
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new AssertionError("Application property has not been set with this builder");
        }
        if (jsBundleFile == null) {
            throw new AssertionError("JS Bundle File has to be provided");
        }
        return new ReactInstanceManager(application, jsBundleFile, packages, initialLifecycleState);
    }
}
