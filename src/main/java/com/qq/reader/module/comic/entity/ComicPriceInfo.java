/*
 * Adds the VIP price text before and after the reduction, filled by Gson, to the fields inherited
 * from ComicBaseInfo.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/**
 * VIP 降价信息
 */
public class ComicPriceInfo extends ComicBaseInfo {
    @SerializedName("priceDesc")
    private String priceDesc;
    @SerializedName("priceAfterDesc")
    private String priceAfterDesc;

    public String getPriceDesc() {
        return priceDesc;
    }

    public String getPriceAfterDesc() {
        return priceAfterDesc;
    }
}
