/*
 * Picks a concrete RNHandler by its nativeManager key; building one also registers it in
 * RNNativeUtils through the RNHandler constructor.
 */
package com.qq.reader.module.rn;

import android.app.Activity;

import com.qq.reader.module.rn.authorsay.AuthorSayRnHandler;
import com.qq.reader.module.rn.medal.MedalRnHandler;

/**
 * 根据nativeManager创建对应的RNHandler
 */
public class RNHandlerFactory {

    public static RNHandler createHandler(Activity activity, String nativeManager) {
        if ("QRMedalHallRN".equals(nativeManager)) {
            return new MedalRnHandler(activity, nativeManager);
        } else if ("QRAuthorSay".equals(nativeManager)) {
            return new AuthorSayRnHandler(activity, nativeManager);
        }
        // Any other key, including null, yields null, so callers must check the result.
        return null;
    }

}
