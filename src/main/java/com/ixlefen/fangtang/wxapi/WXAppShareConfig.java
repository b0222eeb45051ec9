/*
 * Names, through one nested enum, which mini-program card a WeChat share carries; NONE means a
 * share with no card.
 */
package com.ixlefen.fangtang.wxapi;

/**
 * WeChat share settings: the kinds of mini-program card a share may be, set on a ShareParams.
 */
public class WXAppShareConfig {

    public enum WXAppShareEnum {
        /** A plain share, no mini-program card. */
        NONE,
        /** The book detail card. */
        BOOK_DETAIL
    }
}
