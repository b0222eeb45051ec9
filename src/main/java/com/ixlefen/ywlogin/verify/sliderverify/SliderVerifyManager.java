/*
 * Opens the slide-puzzle dialog for a login attempt and turns its outcome into a login call or an
 * error on the YWCallBack. showSliderVerify returns without showing anything if the context is
 * null or is a finishing Activity. On success the dialog closes, the two strings it returns are
 * stored as "sig" and "code" in the caller's params, and YWLogin.sliderVerifyLogin is called with
 * them. Failure reports error 9999, while the listener's cancel and a cancelled dialog report
 * 14002.
 */
package com.ixlefen.ywlogin.verify.sliderverify;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

public class SliderVerifyManager {
    static SliderVerifyManager instance;
    /**
     * Lazily creates one shared instance on the first call.
     */
    public static SliderVerifyManager getInstance(){
        if(instance == null)
            instance = new SliderVerifyManager();
        return instance;
    }

    public void showSliderVerify(final Context context, String url, final ContentValues params, final YWCallBack callBack)
    {
        if(context == null || (context instanceof Activity && ((Activity)context).isFinishing()))
        {
            return;
        }
        final SliderVarifyDialog dialog = new SliderVarifyDialog(context, R.style.slider_dialog, url);
        dialog.setSliderVerifyCallBackListener(new VerifyCallBackListener() {
            @Override
            public void onSucc(String sig, String code) {
                if(dialog != null)
                    dialog.dismiss();

                params.put("sig", sig);
                params.put("code", code);
                if(context != null)
                    YWLogin.sliderVerifyLogin(context, params, callBack);
            }

            @Override
            public void cancel() {
                if(dialog != null)
                    dialog.dismiss();
                if(callBack != null)
                    callBack.onError(14002, context.getString(R.string.quxiaodenglu));
            }

            @Override
            public void onFail() {
                dialog.dismiss();
                callBack.onError(9999, context.getString(R.string.yanzhengshixiao));
            }
        });
        // Touching outside cancels the dialog, which runs the OnCancelListener below and reports
        // 14002 with the cancel-verification text.
        dialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(dialogInterface != null)
                    dialogInterface.dismiss();
                if(callBack != null)
                    callBack.onError(14002, context.getString(R.string.quxiaoyanzheng));
            }
        });

        dialog.show();
    }
}
