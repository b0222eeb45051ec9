/*
 * Drives the login screen's flows: password, phone with SMS code, and QQ and WeChat SDK logins.
 * Each flow records mLoginType and hands the shared ywCallBack to YWLogin. That callback routes
 * the results. Success puts the returned key and guid in the activity result and finishes the
 * activity after 500 ms. Errors go to the phone callback or the general callback depending on the
 * login type. Requests for an image code open or refresh a WebView dialog, whose OK button
 * resubmits along the path that matches mLoginType. Saved accounts are kept in Config as a
 * comma-separated list with the newest first.
 */
package com.ixlefen.ywlogin.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.activity.BaseActivity;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;
import com.ixlefen.ywlogin.ui.contract.LoginCallBack;
import com.ixlefen.ywlogin.ui.dialog.DialogBuilder;
import com.ixlefen.ywlogin.ui.dialog.LoadingRechargeDialog;
import com.ixlefen.ywlogin.ui.utils.Config;
import com.ixlefen.ywlogin.ui.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginModel {
    public static final int LOGIN_TYPE_PWD = 0;
    public static final int LOGIN_TYPE_PHONE = 1;
    public static final int LOGIN_TYPE_QQ_SDK_WT = 2;
    public static final int LOGIN_TYPE_WX_SDK = 3;
    /**
     * Starts at -1, which matches none of the four types, so a success callback that arrives
     * before any login method has run sets no result.
     */
    private int mLoginType = -1;

    private BaseActivity mActivity;
    private LayoutInflater inflater;

    /**
     * Set by doValidate, onVerifyCodeLogin and onSendPhoneCheckCode, and sent together with the
     * typed image code when OK is pressed.
     */
    private String mSessionKey;
    private InputMethodManager imm;
    private LoadingRechargeDialog loadingDilog;
    String temp = "";
    boolean resetText = false;
    private int dialogType = -1;
    private String guId;
    private DialogBuilder dialogBuilder;
    /**
     * Filled only by onSendPhoneCheckCode; phoneLogin sends whatever is held here, which is null
     * until a code has been sent.
     */
    private String mPhoneKey;
    private ImgValidateInterface imgValidateInterface;
    private String imageValidateCodeUrl = "";
    /**
     * The WebView of the most recently inflated dialog view; while the dialog is showing, a new
     * code URL is loaded into it instead of building another dialog.
     */
    private WebView mWebView;
    private ILoginCallBack mLoginCallBack;
    /**
     * Counts consecutive wrong-password replies seen by loginCallBack; it is reset on success and
     * after onMultiError is reported.
     */
    private int loginErrorCount = 0;
    /**
     * Only pwdLogin sets these. For QQ, WeChat and phone logins saveAccount gets the last
     * password-login name, or an empty string, which it ignores.
     */
    private String userName = "";
    private String passWord = "";
    private ILoginMobileValidateCallBack mLoginMobileValidateCallBack;
    private final static String userAccountKey = "userAccount";


    public LoginModel(BaseActivity activity) {
        this.mActivity = activity;
        this.inflater = LayoutInflater.from(mActivity);
        imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDilog = new LoadingRechargeDialog(mActivity);
    }

    public void setmLoginType(int mLoginType) {
        this.mLoginType = mLoginType;
    }


    public void setCallBack(ILoginCallBack callBack) {
        mLoginCallBack = callBack;
    }

    /** The phone login's screen: hears when the SMS code went out and the phone login's errors. */
    public void setMobileValidateCallBack(ILoginMobileValidateCallBack callBack) {
        mLoginMobileValidateCallBack = callBack;
    }


    /**
     * Error code 0 is success: the listener gets onSuccess(false), the account is saved and the
     * error count is reset. Code 1000 only publishes the waiting text. Any other failure is passed
     * on through onError.
     */
    LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void callback(int errorCode, String msg) {
            if (errorCode == 0) {
                if (mLoginCallBack != null){
                    mLoginCallBack.onSuccess(false);
                    // The account is saved only when a listener is set.
                    saveAccount(userName);
                }
                loginErrorCount = 0;
            } else if (mActivity.getString(R.string.ywlogin_account_pwd_error).equals(msg)) {//账号密码错误
                // Worked through from 0: replies one to five raise the count to 5 and each is
                // reported through onError. The sixth consecutive reply finds 5, reports
                // onMultiError and starts again from 0.
                if (loginErrorCount == 5) {
                    if (mLoginCallBack != null)
                        mLoginCallBack.onMultiError();
                    loginErrorCount = 0;

                } else {
                    loginErrorCount++;
                    if (mLoginCallBack != null)
                        mLoginCallBack.onError(msg);
                }

            } else if (errorCode == 1000) {
                if (mLoginCallBack != null)
                    mLoginCallBack.onPublishMessage(mActivity.getString(R.string.ywlogin_login_waitting_txt));
            } else {
                if (mLoginCallBack != null)
                    mLoginCallBack.onError(msg);
            }
        }

        @Override
        public void showMZT(String msg) {

        }

        @Override
        public void clearPageCache() {

        }

        @Override
        public void newRegisteredUser(boolean isNewUser) {

        }

    };

    /**
     * The single callback handed to every YWLogin call here and to the image-validation interface,
     * so all replies arrive through these methods.
     */
    private YWCallBack ywCallBack = new YWCallBack() {


        @Override
        public void doValidate(ImgValidateInterface interface1,
                               String codeUrl, String sessionKey) {
            // Kept so that tapping the image can request a fresh code and the phone flow's OK
            // button can submit through it.
            imgValidateInterface = interface1;
            mSessionKey = sessionKey;
            if (!TextUtils.isEmpty(codeUrl)) {
                // The condition reduces to "no dialog built yet, or not showing": only then is a
                // new dialog built. Otherwise the new image URL is just loaded into the open
                // dialog's WebView.
                if (dialogBuilder == null || !(dialogBuilder == null || dialogBuilder.isShowing())) {
                    showValidateCodeDialog(codeUrl);
                } else {
                    mWebView.loadUrl(codeUrl);
                }


            }
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (json != null) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // optString gives an empty string and optLong gives 0 when the field is
                    // absent, so a reply without them still finishes the activity.
                    String YwKey = data.optString("ywKey");
                    long YWGUID = data.optLong("ywGuid");
                    if (mLoginType == LOGIN_TYPE_PHONE || mLoginType == LOGIN_TYPE_PWD || mLoginType == LOGIN_TYPE_QQ_SDK_WT || mLoginType == LOGIN_TYPE_WX_SDK) {
                        saveAccount(userName);
                        Intent intent = new Intent();
                        intent.putExtra(LoginConstance.YWKEY, YwKey);
                        intent.putExtra(LoginConstance.YWGUID, YWGUID);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one. The delay lets the screen stay up for 500 ms
                        // before finishing.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mActivity.finish();
                            }
                        }, 500);
                    }

                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            // The code is appended in parentheses, so message "timeout" with code 3 is shown as
            // "timeout(3)".
            if (mLoginType == LOGIN_TYPE_PHONE) {
                if (mLoginMobileValidateCallBack != null) {
                    mLoginMobileValidateCallBack.onError(msg + "(" + errorCode + ")");
                }
            } else {
                if (mLoginCallBack != null)
                    mLoginCallBack.onError(msg + "(" + errorCode + ")");
            }
        }

        @Override
        public void onCheckAccount(boolean hasAccount) {

        }

        @Override
        public void onGetValidateCode(String phoneKey, String sessionKey,
                                      boolean status) {

        }

        @Override
        public void onVerifyCodeLogin(String codeUrl, String sessionKey) {
            // Same dialog handling as doValidate, but the previously stored imgValidateInterface
            // is left unchanged.
            mSessionKey = sessionKey;
            if (!TextUtils.isEmpty(codeUrl)) {
                if (dialogBuilder == null || !(dialogBuilder == null || dialogBuilder.isShowing())) {
                    showValidateCodeDialog(codeUrl);
                } else {
                    mWebView.loadUrl(codeUrl);
                }

            }
        }

        @Override
        public void onSendPhoneCheckCode(String phoneKey, String sessionKey) {
            // Both keys are kept for the later phoneLogin call and for image-code submission,
            // before the phone screen is told that the code went out.
            mPhoneKey = phoneKey;
            mSessionKey = sessionKey;
            if (mLoginMobileValidateCallBack != null) {
                mLoginMobileValidateCallBack.onSuccess(sessionKey);
            }

        }

        @Override
        public void onAutoCheckLoginStatus(int s, String s1, JSONObject jsonObject) {

        }

        @Override
        public void onGetPhoneArea(JSONArray jsonArray) {

        }

        @Override
        public void onReSendEmail(String s) {

        }

    };


    /**
     * 帐号密码登录
     *
     * @param name
     * @param pwd
     */
    public void pwdLogin(String name, String pwd) {
        // Kept before the call because an image-code challenge resubmits the same name and
        // password from the dialog.
        userName = name;
        passWord = pwd;
        mLoginType = LOGIN_TYPE_PWD;
        YWLogin.pwdLogin(mActivity, name, pwd, ywCallBack);
    }

    /**
     * Moves or adds the account to the front. For example, stored "b,a,c" with account "a" finds a
     * match, removes it and stores "a,b,c". Account "d" is not found and gives "d,b,a,c". An empty
     * store just saves the account.
     */
    private void saveAccount(String account) {
        if (!StringUtil.isBlank(account)) {
            String accounts = getAccounts();
            if (!StringUtil.isBlank(accounts)) {
                // A single stored entry with no comma that differs from the account is prepended
                // directly, without splitting.
                if (!accounts.contains(",") && !accounts.equals(account)) {
                    Config.getInstance().SetSetting(userAccountKey, account + "," + accounts);
                } else {
                    String[] accountArray = accounts.split(",");
                    boolean existAccount = userAccountisAlreadyExist(accountArray, account);
                    if (existAccount) {
                        String newAccount = deleteOldData(accountArray, account);
                        Config.getInstance().SetSetting(userAccountKey, account + "," + newAccount);
                    } else {
                        Config.getInstance().SetSetting(userAccountKey, account + "," + accounts);
                    }
                }
            } else {
                Config.getInstance().SetSetting(userAccountKey, account);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first equal entry. The rest are joined with commas and no
     * trailing comma.
     */
    private String deleteOldData(String[] accounts, String account) {
        List<String> list = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < accounts.length; i++) {
            list.add(accounts[i]);
        }
        list.remove(account);
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                stringBuilder.append(list.get(i));
            } else {
                stringBuilder.append(list.get(i) + ",");
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Exact, case-sensitive equality against each entry.
     */
    private boolean userAccountisAlreadyExist(String[] accounts, String account) {
        boolean isExist = false;
        for (int i = 0; i < accounts.length; i++) {
            if (account.equals(accounts[i])) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Returns an empty string when nothing has been stored yet.
     */
    public String getAccounts() {
        return Config.getInstance().GetSetting(userAccountKey, "");
    }

    /**
     * QQSDK登录
     *
     * @param openId
     * @param accesToken
     */
    public void qqLogin(String openId, String accesToken) {
        mLoginType = LOGIN_TYPE_QQ_SDK_WT;
        // The SDK call takes the token before the openId, the reverse of this method's parameter
        // order.
        YWLogin.qqNativeLoginBySdk(accesToken, openId, 0, ywCallBack);
    }

    public void phoneLogin(String phoneNum, String verifycode) {
        mLoginType = LOGIN_TYPE_PHONE;
        // The phone key comes from the onSendPhoneCheckCode reply, so sendPhoneCode has to have
        // succeeded first.
        YWLogin.phoneLogin(mPhoneKey, phoneNum, verifycode, ywCallBack);
    }

    /**
     * @param phone 手机号
     * @param type
     */
    public void sendPhoneCode(String phone, int type) {
        // mLoginType is not changed here, so onError sends a failure to the phone callback only
        // when the type is already LOGIN_TYPE_PHONE.
        YWLogin.sendPhoneCheckCode(phone, type, ywCallBack);

    }


    /**
     * wap登录与注册
     *
     * @param userName
     * @param tsNum
     */
    public void webLogin(String userName, long tsNum) {
    }

    public void weixinConnectLoginBySdk(String openId, String accesToken) {
        mLoginType = LOGIN_TYPE_WX_SDK;
        YWLogin.weixinConnectionLoginBySdk(openId, accesToken, ywCallBack);
    }

    /**
     * A fresh view is inflated on every call while one DialogBuilder is reused, which replaces
     * mWebView and all the listeners. Nothing happens once the activity is finishing.
     */
    private void showValidateCodeDialog(final String validateCodeUrl) {
        if (!mActivity.isFinishing()) {
            View view = inflater.inflate(R.layout.ywlogin_login_image_validate_view, null);
            final EditText mEditText = (EditText) view
                    .findViewById(R.id.image_validate_edittext);
            mWebView = (WebView) view.findViewById(R.id.mValidateCodeWebView);
            removeJsInterface(mWebView);
            final TextView okBtn = (TextView) view.findViewById(R.id.ok);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
            if (dialogBuilder == null) {
                dialogBuilder = new DialogBuilder(mActivity);
            }
            dialogBuilder.setViewNoPadding(view);
            // This listener fires on OK, on cancel and on any other dismissal, and each time it
            // tells the login listener that the dialog is gone.
            dialogBuilder
                    .getDialog()
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mLoginCallBack != null) {
                                mLoginCallBack.onDialogDismiss();
                            }
                        }
                    });

            dialogBuilder.show();
            if (mLoginCallBack != null) {
                mLoginCallBack.onDialogStartToShow();
            }
            // OK stays disabled until the text watcher sees input.
            okBtn.setEnabled(false);
            mWebView.loadUrl(validateCodeUrl);
            mWebView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // On release, a new image is requested through the interface when there is
                        // one. Its reply reaches doValidate, which loads the URL into this showing
                        // WebView. Otherwise the same URL is reloaded. Returning false still lets
                        // the WebView handle the touch.
                        case MotionEvent.ACTION_UP:
                            if (imgValidateInterface != null) {
                                imgValidateInterface.reGetImgValidateCode(ywCallBack);
                            } else {
                                mWebView.loadUrl(validateCodeUrl);
                            }
                            break;
                    }

                    // Any touch on the image moves focus to the input so the code can be typed
                    // straight away.
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    return false;
                }
            });

            okBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mValidateCode = mEditText.getText().toString()
                            .trim();
                    // Password logins resend the stored name and password with the code. Phone
                    // logins validate through the stored interface. For QQ and WeChat nothing is
                    // sent, but the dialog still closes.
                    if (mLoginType == LOGIN_TYPE_PWD) {
                        YWLogin.imageVerifyLogin(
                                mActivity, userName, passWord, mSessionKey, mValidateCode, ywCallBack);
                    } else if (mLoginType == LOGIN_TYPE_PHONE) {
                        if (imgValidateInterface != null)
                            imgValidateInterface.doValidate(mSessionKey, mValidateCode, ywCallBack);

                    }

                    if (dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }

                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling is reported to the listener as an error that carries the cancel
                    // text.
                    if (mLoginCallBack != null)
                        mLoginCallBack.onError(mActivity.getString(R.string.ywlogin_login_cancel));
                    if (dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }
                }
            });

            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Length counts untrimmed text, so spaces alone enable OK. The click then
                    // sends the trimmed code, which may be empty.
                    if (s.length() > 0) {
                        okBtn.setEnabled(true);
                    } else {
                        okBtn.setEnabled(false);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mEditText
                    .setOnEditorActionListener(new OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Next clears focus and Done hides the keyboard, and both are
                            // consumed. Any other action returns false so the default handling
                            // runs.
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                mEditText.clearFocus();

                            } else if (actionId == EditorInfo.IME_ACTION_DONE) {

                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            } else {
                                return false;
                            }
                            return true;
                        }
                    });


            // Runs on both gaining and losing focus, and each time asks the dialog window to keep
            // the soft keyboard visible.
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (dialogBuilder != null)
                        dialogBuilder.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

        }
    }

    /**
     * Takes three named JavaScript interfaces off the WebView before a code page is loaded into
     * it.
     */
    public void removeJsInterface(WebView wvWeb) {
        wvWeb.removeJavascriptInterface("searchBoxJavaBridge_");
        wvWeb.removeJavascriptInterface("accessibility");
        wvWeb.removeJavascriptInterface("accessibilityTraversal");
    }


    /**
     * onSuccess receives the session key from the send-code reply. onError receives the message
     * with the code appended in parentheses.
     */
    public interface ILoginMobileValidateCallBack {

        void onSuccess(String sessionKey);


        void onError(String msg);
    }

    /**
     * onDialogStartToShow and onDialogDismiss bracket the image-code dialog. onMultiError follows
     * six consecutive wrong-password replies, and onSuccess is called with false.
     */
    public interface ILoginCallBack {
        void onPublishMessage(String message);

        void onError(String message);

        void onMultiError();

        void onDialogDismiss();

        void onDialogStartToShow();

        void onSuccess(boolean newRegister);

    }


}
