/*
 * Compares the device's maker and brand, ignoring case, with fixed vendor names, so "honor" counts
 * as Huawei and "redmi" as Xiaomi.
 */
package com.qq.reader.common.utils.rom;

import android.os.Build;

/**
 * Which vendor's system the device runs, from the maker and brand it reports.
 */
public class RomUtil {

    public static boolean isHuaweiRom() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomiRom() {
        return is("xiaomi") || is("redmi");
    }

    private static boolean is(String vendor) {
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }
}
