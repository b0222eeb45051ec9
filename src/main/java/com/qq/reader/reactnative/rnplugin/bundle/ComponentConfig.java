/*
 * Names the React component and its launch props for ReactNativeManager.startView.
 */
package com.qq.reader.reactnative.rnplugin.bundle;

import android.os.Bundle;

public interface ComponentConfig {

    String getComponentName();

    Bundle getLaunchOptions();
}
