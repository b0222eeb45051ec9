/*
 * Names the supported push platforms, with NONE when none applies; toString gives the lowercase
 * label used in stat parameters.
 */
package com.qq.reader.common.push;

public enum PushPlatform {

    XIAOMI("xiaomi"),

    HUAWEI("huawei"),

    OPPO("oppo"),

    NONE("none");

    private String platform;

    private PushPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return platform;
    }
}
