/*
 * A Gson bean for one package. Each field takes the JSON key named in its SerializedName. A key
 * missing from the JSON leaves the field at its Java default: null, or 0. So btnStatus then reads
 * as 0.
 */
package com.qq.reader.module.comic.column;

import com.google.gson.annotations.SerializedName;

/** One package of the comic coupon screen's boutique card ("packageList" of the card's JSON). */
public class ComicDiscountBean {
    @SerializedName("pid")
    public String pid;
    @SerializedName("itemName")
    public String itemName;
    @SerializedName("itemCount")
    public int itemCount;
    @SerializedName("packageDesc")
    public String packageDesc;
    /** 0 opens btnQurl, 1 collects the package, 2 the button is off. */
    @SerializedName("btnStatus")
    public int btnStatus;
    @SerializedName("btnDesc")
    public String btnDesc;
    @SerializedName("btnQurl")
    public String btnQurl;
}
