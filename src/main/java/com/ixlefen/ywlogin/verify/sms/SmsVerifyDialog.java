/*
 * Dialog where the user enters an SMS code for a session, with a resend button on a 120-second
 * countdown. A Timer posts a tick message every second to a Handler, which updates the resend
 * label and re-enables the button when the count runs out; a second message code restores the
 * submit button after a failed check. Submitting calls SmsVerify.verifySmsCode with the caller's
 * YWCallBack and a listener that closes the dialog on success. Cancelling or dismissing stops the
 * timer.
 */
package com.ixlefen.ywlogin.verify.sms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.verify.ColorValuesConstants;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsVerifyDialog extends Dialog {
    /**
     * Weak so the dialog does not keep the context alive; the handler and most methods do nothing
     * once it has been collected.
     */
    WeakReference<Context> contextRef;
    ImageView closeButton;
    TextView submitButton;
    TextView sendSmsButton;
    EditText codeEdit;
    YWCallBack callBack;
    String sessionKey;
    TextView tipsText;
    Timer countdownTimer;
    Handler handler;

    String account;
    final int maxCountdown = 120;
    /**
     * Seconds left on the resend countdown; the value 120 also marks that no countdown is running,
     * which resendCode checks.
     */
    int countdown = maxCountdown;
    /**
     * Message code for a countdown tick; 10001 is the code that restores the submit button.
     */
    int countdownWhat = 10000;




    public SmsVerifyDialog(Context context, int theme, String sessionKey, String account) {
        super(context, theme);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(contextRef == null || contextRef.get() == null)
                    return false;
                if(message.what == countdownWhat)
                {
                    // Counts down and pads to two digits, e.g. 9 shows as "09"; from 120 the label
                    // reads 119 down to 01, and the tick after that ends the countdown.
                    if(countdown > 1) {
                        countdown--;
                        sendSmsButton.setText(contextRef.get().getString(R.string.chongxinfasong).replace("%1$", (countdown < 10 ? "0" + countdown : countdown)+""));
                    }
                    else
                    {
                        // Count finished: back to 120 so resendCode will start a new countdown,
                        // button clickable again with gray text, and the timer cancelled.
                        countdown = 120;
                        sendSmsButton.setClickable(true);

                        sendSmsButton.setText(contextRef.get().getString(R.string.duanxinyanzhengma));
                        sendSmsButton.setTextColor(contextRef.get().getResources().getColor(R.color.ywlogin_dialog_gray));
                        stopCountdown();
                    }
                }
                else if(message.what == 10001)
                {
                    submitButton.setText(contextRef.get().getString(R.string.tijiao));
                    submitButton.setClickable(true);
                }
                return false;
            }
        });
        this.sessionKey = sessionKey;
        this.account = account;
        contextRef = new WeakReference<Context>(context);
        initViews();

    }

    private void resendCode()
    {
        // Starts the countdown only when none is running, but the code request below is sent on
        // every click.
        if(countdown == 120) {
            startCountdown();
            sendSmsButton.setClickable(false);
        }
        // The request's results are not used; every callback method is empty.
        SmsVerify.getInstance().sendSmsCode(sessionKey, new YWCallBack() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onError(int errorType, String message) {

            }

            @Override
            public void onCheckAccount(boolean success) {

            }

            @Override
            public void onReSendEmail(String message) {

            }

            @Override
            public void onSendPhoneCheckCode(String message, String sessionKey) {

            }

            @Override
            public void onVerifyCodeLogin(String message, String encodedData) {

            }

            @Override
            public void onAutoCheckLoginStatus(int loginStatus, String statusMessage, JSONObject encodedData) {

            }

            @Override
            public void doValidate(ImgValidateInterface validateInterface, String sessionKey, String type) {

            }

            @Override
            public void onGetValidateCode(String sessionKey, String base64ImageData, boolean forceRefreshImg) {

            }

            @Override
            public void onGetPhoneArea(JSONArray phoneArea) {

            }
        });
    }

    public void initViews()
    {
        if(contextRef == null || contextRef.get() == null)
            return;
        setContentView(R.layout.ywlogin_dialog_verify_sms);
        closeButton = findViewById(R.id.imgClose);
        submitButton = findViewById(R.id.tvSubmit);
        sendSmsButton = findViewById(R.id.tvSendSms);
        codeEdit = findViewById(R.id.edtCode);
        tipsText = findViewById(R.id.tvTips);

        // Fills the account into the tips text by replacing the literal "%1$" marker.
        tipsText.setText(contextRef.get().getString(R.string.dialog_sms_verify_tips_model).replace("%1$", account));

        // Submit button colors from the theme map must be strings Color.parseColor accepts, such
        // as "#RRGGBB"; missing entries keep the layout's colors.
        if(YWLogin.getThemeColorValuse() != null)
        {
            Object btnBgColor = YWLogin.getThemeColorValuse().get(ColorValuesConstants.SUBMITBTNBGCOLOR);
            Object btnTextColor = YWLogin.getThemeColorValuse().get(ColorValuesConstants.SUBMITBTNTEXTCOLOR);
            if(btnBgColor != null)
                submitButton.setBackgroundColor(Color.parseColor(btnBgColor.toString()));
            if(btnTextColor != null)
                submitButton.setTextColor(Color.parseColor(btnTextColor.toString()));
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });

        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Closing with the icon reports 14002 to the caller, the same code SmsVerify uses
                // for a cancel.
                if(callBack != null)
                    callBack.onError(14002, "取消验证");
            }
        });

    }

    public void setCallBack(YWCallBack ywcallBack)
    {
        callBack = ywcallBack;
    }

    public void startCountdown()
    {
        if(contextRef == null || contextRef.get() == null)
            return;
        sendSmsButton.setText(contextRef.get().getString(R.string.chongxinfasong).replace("%1$", maxCountdown+""));
        sendSmsButton.setClickable(false);
        sendSmsButton.setTextColor(contextRef.get().getResources().getColor(R.color.ywlogin_gray_hint));
        // First tick fires one second after start and then once per second; the task runs on the
        // Timer thread, so it only posts a message and the Handler makes the view changes.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(countdownWhat);
            }
        }, 1000, 1000);
    }

    public void stopCountdown()
    {
        if(countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void cancel() {
        // Both cancel and dismiss stop the countdown so the timer does not keep posting ticks
        // after the dialog is gone.
        super.cancel();
        stopCountdown();
    }



    public void submitCode()
    {
        if(contextRef == null || contextRef.get() == null)
            return;
        // Empty or whitespace-only input shows a toast and sends nothing.
        if(codeEdit.getText().toString().trim().length() > 0)
        {
            // The button stays disabled with the submitting label until onFail posts 10001 or
            // onSucc closes the dialog.
            submitButton.setClickable(false);
            submitButton.setText(contextRef.get().getString(R.string.tijiaozhong));
            SmsVerify.getInstance().verifySmsCode(sessionKey, codeEdit.getText().toString().trim(), callBack, new VerifyCallBackListener() {
                @Override
                public void onFail() {
                    handler.sendEmptyMessage(10001);
                }

                @Override
                public void onSucc(String sig, String code) {
                    dismiss();
                }

                @Override
                public void cancel() {

                }
            });
        }
        else
        {
            Toast.makeText(contextRef.get(), contextRef.get().getString(R.string.shuruduanxinyanzhengma), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {

        super.dismiss();
        stopCountdown();
    }
}
