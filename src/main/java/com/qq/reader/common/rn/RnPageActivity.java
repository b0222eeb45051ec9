/*
 * Shows one React Native page. onCreate reads the route parameters, sets a ReactRootView as the
 * content, creates the page's handler by its name, and starts the component with the route's
 * params as launch options. The handler then takes part in back presses and activity results, and
 * it answers the page through rnCallback as JS device events. onDestroy unmounts the view and
 * unregisters the handler.
 */
package com.qq.reader.common.rn;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.rn.RNCallback;
import com.qq.reader.module.rn.RNHandler;
import com.qq.reader.module.rn.RNHandlerFactory;
import com.qq.reader.reactnative.rnplugin.bundle.ComponentConfig;
import com.qq.reader.reactnative.rnplugin.bundle.ReactNativeManager;

/**
 * Hosts a loaded RN page (opened by RnPluginCheckerActivity with "route_params"): starts the
 * page's component in a ReactRootView and registers the page's RNHandler, which takes the page's
 * native calls.
 */
public class RnPageActivity extends ReaderBaseActivity
{

    /**
     * Taken from the intent in onCreate; its name picks both the handler and the component, so the
     * intent must carry it.
     */
    private RnRouteParams routeParams;

    private ReactRootView reactRootView;

    /**
     * Held here because RNNativeUtils keeps handlers only through weak references.
     */
    private RNHandler rnHandler;

    /**
     * Sends a handler's result to JS as a device event named actionName, with actionFiled as its
     * data; with no current React context the result is dropped.
     */
    private final RNCallback rnCallback = new RNCallback()
    {
        @Override
        public void invoke(String actionName, String actionFiled)
        {
            ReactContext reactContext = ReactNativeManager.getCurrentContext();
            if (reactContext != null)
            {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(actionName, actionFiled);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        routeParams = getIntent().getParcelableExtra("route_params");
        reactRootView = new ReactRootView(this);
        setContentView(reactRootView);
        // Created before the component starts; it may be null, and the other methods check for
        // that.
        rnHandler = RNHandlerFactory.createHandler(this, routeParams.name);
        ReactNativeManager.startView(reactRootView, new ComponentConfig()
        {
            @Override
            public String getComponentName()
            {
                return routeParams.name;
            }

            @Override
            public Bundle getLaunchOptions()
            {
                return routeParams.params;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // A page that is away from its first screen, or whose handler takes the back key, keeps it.
        if (rnHandler != null && (rnHandler.interceptBack() || !rnHandler.getEnabled()))
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes rnCallback so the handler can answer the page with the result.
        if (rnHandler != null)
        {
            rnHandler.onActivityResult(requestCode, resultCode, data, rnCallback);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unmounts the view before the activity goes away, then unregisters the handler.
        ReactNativeManager.unmountView(reactRootView);
        if (rnHandler != null)
        {
            rnHandler.unregister();
        }
        super.onDestroy();
    }
}
