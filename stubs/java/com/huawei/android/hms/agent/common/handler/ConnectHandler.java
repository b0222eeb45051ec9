package com.huawei.android.hms.agent.common.handler;

/**
 * Stand-in for the Huawei HMS Agent connect callback (outside SDK, not served by a registry).
 * resultCode 0 means connected.
 */
public interface ConnectHandler {
    void onConnect(int resultCode);
}
