/*
 * Entry point for SMS verification: shows the code-entry dialog and sends the two requests that
 * dialog needs through LoginApi. showSmsVerify builds SmsVerifyDialog, passes on the YWCallBack
 * and maps a cancel, such as the back key, to error 14002; sendSmsCode asks for a new code for the
 * session key, and verifySmsCode posts the session key with the entered code.
 */
package com.ixlefen.ywlogin.verify.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

public class SmsVerify {

    static SmsVerify instance;
    public static SmsVerify getInstance(){
        if(instance == null)
            instance = new SmsVerify();
        return instance;
    }

    public SmsVerify(){

    }

    public void showSmsVerify(final Context context, String sessionKey, String account, YWCallBack callBack)
    {
        if(context == null)
            return;
        final SmsVerifyDialog dialog = new SmsVerifyDialog(context, R.style.slider_dialog, sessionKey, account);
        dialog.setCallBack(callBack);
        dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                callBack.onError(14002, "取消验证");
            }
        });
        // Overrides the true set above, so touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void sendSmsCode(String sessionKey, final YWCallBack ywcallBack){
        ContentValues params = new ContentValues();
        params.put("sessionkey", sessionKey);
        LoginApi.getInstance().postParams(params, ywcallBack);
    }

    public void verifySmsCode(String sessionKey, String code, final YWCallBack ywcallBack, VerifyCallBackListener callBack)
    {
        ContentValues params = new ContentValues();
        params.put("sessionkey", sessionKey);
        params.put("code", code);
        // The VerifyCallBackListener lets the dialog close on success or re-enable its submit
        // button on failure.
        LoginApi.getInstance().postParamsWithVerify(params, ywcallBack, callBack);
    }
}
