package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's request base (outside SDK, not served by a registry).
 */
public abstract class BaseReq {
    public String transaction;
}
