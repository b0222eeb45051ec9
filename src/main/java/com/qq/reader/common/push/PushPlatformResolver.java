/*
 * Chooses one push platform by testing support in a fixed order: Huawei first, then OPPO, then
 * Xiaomi. A device passing more than one check gets the earliest, and NONE means every check
 * failed.
 */
package com.qq.reader.common.push;

import android.content.Context;

import com.qq.reader.common.push.platform.HuaweiPushPlatform;
import com.qq.reader.common.push.platform.OppoPushPlatform;
import com.qq.reader.common.push.platform.XiaoMiPushPlatform;

public class PushPlatformResolver {

    /**
     * 推送平台型号判断工具
     */
    public static PushPlatform resolve(Context context) {
        return HuaweiPushPlatform.isHuaweiPushSupported(context) ? PushPlatform.HUAWEI :
                (OppoPushPlatform.isOppoPushSupported(context) ? PushPlatform.OPPO :
                        (XiaoMiPushPlatform.isXiaoMiPushSupported(context) ? PushPlatform.XIAOMI :
                                PushPlatform.NONE));
    }
}
