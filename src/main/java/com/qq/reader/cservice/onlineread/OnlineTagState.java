/*
 * Integer codes for an online tag's load state: 0 while nothing is loading it, 1 while it is
 * loading.
 */
package com.qq.reader.cservice.onlineread;

/** States of an {@link OnlineTag}: DEFAULT is the state of a tag that nothing is loading. */
public class OnlineTagState {

    public static final int DEFAULT = 0;
    public static final int LOADING = 1;
}
