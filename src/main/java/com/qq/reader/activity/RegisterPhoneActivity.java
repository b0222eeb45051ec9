/*
 * Runs a phone-number sign-in screen that logs in an existing account or registers a new one
 * through YWLogin, with one shared callback receiving every server reply. Tapping the code button
 * with a valid number calls checkAccount. Its answer is stored in accountExists, a phone check
 * code is requested and the resend countdown starts. The reply to the code request stores
 * phoneToken and sessionCode, which doLogin later passes to phoneLogin or register. The login
 * button stays disabled until both fields pass their checks, and a successful reply finishes the
 * screen with ywKey and ywGuid as its result.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.CountDownTimerHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.mm.opensdk.utils.Log;
import com.ixlefen.fangtang.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

public class RegisterPhoneActivity extends ReaderBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private EditText accountEdit;
    private EditText authCodeEdit;
    private Button loginButton;
    private LayoutInflater inflater;
    private TextView authCodeButton;
    private InputMethodManager inputMethodManager;

    /**
     * Set by the two text watchers; updateLoginButton enables the login button only when both
     * flags are true.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * Set through sendCheckCode, from the account check or forced true on error -11001; doLogin
     * uses it to choose between phoneLogin and register.
     */
    private boolean accountExists = false;
    private CountDownTimerHelper countDownHelper;

    /**
     * Filled by onSendPhoneCheckCode (sessionCode also by onGetValidateCode); both stay null until
     * a code request has answered, and doLogin passes whatever they hold.
     */
    private String phoneToken;
    private String sessionCode;
    private String areaCode;

    /**
     * The same object as this, assigned at the end of onCreate; doLogin reads resources and the
     * application context through it.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone_layout);
        setSwipeBackEnable(false);

        initViews();

        // Run once here so the button starts disabled, since both validity flags begin false.
        updateLoginButton();
        activity = this;
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setText("手机号登录");

        backButton = (ImageView) findViewById(R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点击左键，退出此页面
                hideKeyboard();
                // finish is delayed by 500 ms after the keyboard is asked to hide, rather than
                // called at once.
                backButton.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });

        accountEdit = (EditText) findViewById(R.id.login_edit_account);
        authCodeEdit = (EditText) findViewById(R.id.login_auth_code_edit_pwd);

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Selecting the code already typed when the field gains focus lets a newly typed
                // code replace it.
                if (hasFocus) {
                    if (authCodeEdit.length() > 0) {
                        authCodeEdit.selectAll();
                    }
                }
            }
        });


        accountEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence src, int start, int before, int count) {
                if (src == null || src.length() == 0) {
                    phoneValid = false;
                } else {
                    // Valid means exactly 11 digits with a leading 1: "12345678901" passes, while
                    // ten digits or any space or other character fails.
                    if (!src.toString().matches("^[1][0-9]{10}$")) {
                        phoneValid = false;
                    } else {
                        phoneValid = true;
                    }
                }
                updateLoginButton();
            }

            public void beforeTextChanged(CharSequence src, int start, int before, int count) {
            }

            public void afterTextChanged(Editable src) {
            }
        });


        authCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code counts as valid; its length and content are left to the
                // server.
                if (s == null || (s.length() <= 0)) {
                    codeValid = false;
                } else {
                    codeValid = true;
                }
                updateLoginButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        authCodeButton = (TextView) findViewById(R.id.mPhoneAuthCodeTextView);
        authCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email;
                // The number reaches checkAccount only after the format check; the reply arrives
                // in onCheckAccount, which then sends the code.
                if (!phoneValid) {
                    showPhoneError();
                    return;
                } else {
                    email = accountEdit.getText().toString().trim();
                }
                YWLogin.checkAccount(email, 101, loginCallback);
            }
        });

        loginButton = (Button) findViewById(R.id.login_btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doLogin(false);
            }
        });

    }

    private void showPhoneError() {
        ReaderToast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
    }

    private void updateLoginButton() {
        // The button is touched only when its state must change: with phoneValid true and
        // codeValid false, an enabled button is disabled and a disabled one is left alone.
        if ((!phoneValid) || (!codeValid)) {
            if (loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }

        } else if (!loginButton.isEnabled()) {
            loginButton.setEnabled(true);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        LoginManager.removeLoginListener(this);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Progress is shown first, so each early return must cancel it; with skipAuthCode false an
     * empty code stops the request before any server call.
     */
    private void doLogin(boolean skipAuthCode) {
        String tips = activity.getResources().getString(R.string.progress_login_message);
        showPorgress(tips);
        String account = accountEdit.getText().toString();
        String authCode = authCodeEdit.getText().toString();

        if (account == null || (account.length() == 0)) {
            progressCancel();
            ReaderToast.makeText(activity.getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!skipAuthCode && (authCode == null || (authCode.length() == 0))) {
            progressCancel();
            ReaderToast.makeText(activity.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing account logs in with the code; otherwise a new account is registered with a
        // generated password and the tokens from the code request.
        if (accountExists) {
            YWLogin.phoneLogin(phoneToken, account, authCode, loginCallback);
        } else {
            YWLogin.register(account, 101, createPassword(), authCode, phoneToken, sessionCode, areaCode, loginCallback);
        }
    }

    /**
     * Builds 12 characters with SecureRandom, a digit at each even position and a lowercase letter
     * at each odd one, e.g. "4k0b7z2m9q1c", so the result always has six digits and six letters.
     */
    private static String createPassword() {
        SecureRandom random = new SecureRandom();
        String digits = "0123456789";
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            String pool = (i % 2 == 0) ? digits : letters;
            sb.append(pool.charAt(random.nextInt(pool.length())));
        }
        return sb.toString();
    }

    /**
     * Runs on the UI thread through runOnUiThread, cancels progress and closes with result -1,
     * which is Activity.RESULT_OK.
     */
    public void onLoginSuccess(int paramInt) {
        runOnUiThread(new Runnable() {
            public void run() {
                progressCancel();
                setResult(-1);
                finish();
            }
        });
    }

    /**
     * The hint is copied into a final local so the Runnable can use it; the message is shown as a
     * short toast after progress is cancelled.
     */
    public void onLoginError(String hint, int mainStatus, int subStatus) {
        final String innerHint = hint;
        runOnUiThread(new Runnable() {
            public void run() {
                progressCancel();
                ReaderToast.makeText(getApplicationContext(), innerHint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideKeyboard() {
        // Any view in the window gives the same token, so the account field's token hides the
        // keyboard whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        }
    }

    /**
     * Records whether the number has an account before asking for the code, so doLogin later picks
     * login or register; the flag is sent as 1 or 0.
     */
    private void sendCheckCode(boolean account) {
        accountExists = account;
        int hasAccount = 0;
        if (account) {
            hasAccount = 1;
        }
        YWLogin.sendPhoneCheckCode(accountEdit.getText().toString().trim(), hasAccount, loginCallback);
    }

    /**
     * One callback serves checkAccount, sendPhoneCheckCode, phoneLogin and register; the methods
     * with empty bodies ignore their events.
     */
    private YWCallBack loginCallback = new YWCallBack() {
        @Override
        public void onVerifyCodeLogin(String phoneName, String phoneToken) {

        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            progressCancel();
            if (jsonObject != null) {
                // Reads ywKey and ywGuid from the "data" object; optString and optLong return
                // default values when a key is missing.
                JSONObject data = jsonObject.optJSONObject("data");
                String ywKey = data.optString("ywKey");
                long ywGuid = data.optLong("ywGuid");
                Log.d("手机登录信息", String.valueOf(ywGuid));
                Intent intent = new Intent();
                intent.putExtra(LoginConstance.YWKEY, ywKey);
                intent.putExtra(LoginConstance.YWGUID, ywGuid);
                // The key and guid go back to the screen that started this one as result extras.
                setResult(-1, intent);
                finish();
            }
        }

        @Override
        public void doValidate(ImgValidateInterface imgValidateInterface, String imgToken, String ywToken) {

        }

        @Override
        public void onGetValidateCode(String imgToken, String sessionCode, boolean needImgCode) {
            RegisterPhoneActivity.this.sessionCode = sessionCode;
        }

        @Override
        public void onSendPhoneCheckCode(String phoneToken, String sessionCode) {
            RegisterPhoneActivity.this.phoneToken = phoneToken;
            RegisterPhoneActivity.this.sessionCode = sessionCode;
        }

        @Override
        public void onCheckAccount(boolean hasAccount) {
            // Each account answer both requests the code and starts the resend countdown.
            sendCheckCode(hasAccount);
            startCountDown();
        }

        @Override
        public void onAutoCheckLoginStatus(int code, String msg, JSONObject jsonObject) {

        }

        @Override
        public void onError(int code, String msg) {
            progressCancel();
            // Error -11001 is handled by sending the code as for an existing account, without a
            // message; other errors show the message with the code in brackets.
            if (code == -11001) {
                sendCheckCode(true);
            } else {
                Toast.makeText(getApplicationContext(), msg + "(" + code + ")", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPhoneArea(JSONArray data) {

        }

        @Override
        public void onReSendEmail(String email) {

        }
    };

    /**
     * The helper is created once and is configured and started again only when stopped, so a call
     * during a running countdown just rebinds the view and the listener.
     */
    public void startCountDown() {
        if (countDownHelper == null) {
            countDownHelper = new CountDownTimerHelper(getApplicationContext());
        }
        if (countDownHelper.stopped) {
            countDownHelper.setTime(60, 1);
            countDownHelper.reset();
        }
        countDownHelper.bindView(authCodeButton);
        countDownHelper.setOnFinishListener(new CountDownTimerHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                // When the countdown ends, the code button is made clickable again.
                authCodeButton.setClickable(true);
            }
        });
        if (countDownHelper.stopped) {
            countDownHelper.start();
        }
    }
}
