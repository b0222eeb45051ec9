/*
 * A React Native module registered under the name RnConstant. Its getConstants builds a new map of
 * version, channel and qimei, taken from RNNativeUtils.
 */
package com.qq.reader.module.rn.constant;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;
import com.qq.reader.module.rn.RNNativeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The "RnConstant" module: version, channel and qimei, which JS reads once as constants.
 */
@ReactModule(name = RnConstantModule.NAME)
public class RnConstantModule extends ReactContextBaseJavaModule {

    public static final String NAME = "RnConstant";

    public RnConstantModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        // The values are read from RNNativeUtils each time this runs, and JS receives them as
        // fixed constants.
        Map<String, Object> constants = new HashMap<>();
        constants.put("version", RNNativeUtils.getVersion());
        constants.put("channel", RNNativeUtils.getChannel());
        constants.put("qimei", RNNativeUtils.getQimei());
        return constants;
    }
}
