/*
 * Exposes QRCommonLoadingView to JavaScript as a native view with no custom props, creating a
 * fresh view for each use.
 */
package com.qq.reader.reactnative.rnplugin.qrviews;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

@ReactModule(name = QRLoadingViewManager.REACT_CLASS)
public class QRLoadingViewManager extends SimpleViewManager<QRCommonLoadingView> {

    /**
     * The name JavaScript uses to find this view; the annotation and getName both use it.
     */
    protected static final String REACT_CLASS = "QRCommonLoadingView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }


    @Override
    protected QRCommonLoadingView createViewInstance(ThemedReactContext reactContext) {
        return new QRCommonLoadingView(reactContext);
    }

}
