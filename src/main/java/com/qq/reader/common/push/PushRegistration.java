/*
 * Holds one device's push registration: the platform, the token or id it returned, and account,
 * alias and topic; the SerializedName keys fix the JSON field names Gson uses.
 */
package com.qq.reader.common.push;

import com.google.gson.annotations.SerializedName;

public class PushRegistration {

    /**
     * 推送平台类型
     */
    @SerializedName("mPlatform")
    public PushPlatform platform = PushPlatform.NONE;

    /**
     * 各个平台有可能对应不同的token,localid,regid
     */
    @SerializedName("mTokenOrRegId")
    public String tokenOrRegId;

    /**
     * 账号和别名
     */
    @SerializedName("mAccount")
    public String account;


    @SerializedName("mAlias")
    public String alias;

    @SerializedName("mTopic")
    public String topic;
}
