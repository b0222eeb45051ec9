/*
 * Wraps one detail-page card's JSON, a title, subtitle and a data payload whose type the caller
 * fixes through T when parsing with Gson.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/** One card of a comic's detail page as the server gives it: its title bar and its data (read with Gson). */
public class ComicCardData<T> {
    @SerializedName("title")
    public String title;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("data")
    public T data;
}
