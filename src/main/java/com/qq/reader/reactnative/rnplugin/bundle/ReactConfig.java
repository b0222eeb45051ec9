/*
 * Supplies the common bundle path and packages that ReactNativeManager.initialize builds from.
 */
package com.qq.reader.reactnative.rnplugin.bundle;

import com.facebook.react.ReactPackage;

import java.util.List;

public interface ReactConfig {
    /**
     * 公共 bundle 路径
     */
    String getBundlePath();

    /**
     * 需要用到的 ReactPackage
     */
    List<ReactPackage> getPackages();
}
