package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * Stand-in for the Huawei HMS Agent token callback (outside SDK, not served by a registry).
 */
public interface GetTokenHandler {
    void onResult(int resultCode, TokenResult tokenResult);
}
