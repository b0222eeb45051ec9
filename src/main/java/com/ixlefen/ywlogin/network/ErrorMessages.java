/*
 * Turns a numeric request error code into a message for the user that ends with the code in
 * parentheses. LoginApi's enabled flag picks the script, and codes not listed here give back an
 * empty string.
 */
package com.ixlefen.ywlogin.network;

import com.ixlefen.ywlogin.login.LoginApi;

public class ErrorMessages {
    public static String describeError(int errorCode) {
        // Stays empty for any unmatched code, so the SSL and socket codes -20051 to -20062 from
        // HttpResponses come back as "".
        String message = "";

        // Simplified Chinese messages when enabled, traditional Chinese otherwise
        if (LoginApi.getInstance().getEnabled()) {
            // The timeout (-20000), the generic task failure (-20001) and the unknown host
            // (-20008) all share one network message.
            if (errorCode == -20000 ||
                    errorCode == -20001 ||
                    errorCode == -20008) {
                // The code is added in parentheses, so -20000 ends in "(-20000)".
                message = "网络异常，请检查后重试(" + errorCode + ")";
            } else if (errorCode == -20002) {
                message = "参数错误，请重试(" + errorCode + ")";
            } else if (errorCode == -20003) {
                message = "编码格式不支持，请重试(" + errorCode + ")";
            } else if (errorCode == -20004) {
                message = "网络未连接，请设置网络(" + errorCode + ")";
            } else if (errorCode == -20005) {
                message = "访问地址错误，请检查后重试(" + errorCode + ")";
            } else if (errorCode == -20006) {
                message = "数据解析错误，请重试(" + errorCode + ")";
            }
        } else {
            if (errorCode == -20000 ||
                    errorCode == -20001 ||
                    errorCode == -20008) {
                message = "網路異常，請檢查後重試(" + errorCode + ")";
            } else if (errorCode == -20002) {
                message = "參數錯誤，請重試(" + errorCode + ")";
            } else if (errorCode == -20003) {
                message = "編碼格式不支援，請重試(" + errorCode + ")";
            } else if (errorCode == -20004) {
                message = "網路未連接，請設置網路(" + errorCode + ")";
            } else if (errorCode == -20005) {
                message = "訪問位址錯誤，請檢查後重試(" + errorCode + ")";
            } else if (errorCode == -20006) {
                message = "資料解析錯誤，請重試(" + errorCode + ")";
            }
        }

        return message;
    }
}
