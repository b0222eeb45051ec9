/*
 * Collects the account, password and SMS code and hands them to LoginModel, which makes the
 * requests and reports back through the two callback objects set in onCreate. The account field
 * also serves as the phone number for SMS, and login() picks SMS login over password login
 * whenever a code is typed. The phone screen is opened by action within this package. Only its
 * RESULT_OK with data is passed on, and that closes this screen.
 */
package com.ixlefen.ywlogin.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.model.LoginModel;
import com.ixlefen.ywlogin.ui.utils.StringUtil;

/**
 * The account login screen that LoginHelper.startYWLoginActivity opens for a result: password
 * login, or an SMS code sent to the phone typed in the account field. It returns RESULT_OK with
 * LoginConstance.YWKEY / YWGUID. The host app's phone screen, declared for
 * {@link #ACTION_PHONE_LOGIN}, opens from here and its result is handed on the same way.
 */
public class LoginActivity extends BaseActivity {
    public static final String ACTION_PHONE_LOGIN = "com.ixlefen.ywlogin.action.PHONE_LOGIN";
    /**
     * The request code that picks out the phone screen's result in onActivityResult.
     */
    static final int REQUEST_PHONE_LOGIN = 4099;

    private LoginModel loginModel;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText phoneCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because findViewById returns null before it is.
        setContentView(R.layout.ywlogin_activity_qdlogin);
        accountEdit = (EditText) findViewById(R.id.mNickNameEditText);
        pwdEdit = (EditText) findViewById(R.id.mPwdEditText);
        phoneCodeEdit = (EditText) findViewById(R.id.phoneValidateCode);
        ((TextView) findViewById(R.id.titleTxt)).setText(R.string.ywlogin_login_title_txt);

        // The callbacks are set before any click listener, so every request started from a click
        // has somewhere to report.
        loginModel = new LoginModel(this);
        // Published messages and errors both end in a toast.
        loginModel.setCallBack(new LoginModel.ILoginCallBack() {
            @Override
            public void onPublishMessage(String message) {
                toast(message);
            }

            @Override
            public void onError(String message) {
                toast(message);
            }

            @Override
            public void onMultiError() {
                toast(getString(R.string.ywlogin_multi_login_error_text));
            }

            // Dialog events and success take no action on this screen.
            @Override
            public void onDialogDismiss() {
            }

            @Override
            public void onDialogStartToShow() {
            }

            @Override
            public void onSuccess(boolean newRegister) {
            }
        });
        // After the code is sent, focus moves to the code field; the session key is not kept here.
        loginModel.setMobileValidateCallBack(new LoginModel.ILoginMobileValidateCallBack() {
            @Override
            public void onSuccess(String sessionKey) {
                phoneCodeEdit.requestFocus();
            }

            @Override
            public void onError(String msg) {
                toast(msg);
            }
        });

        findViewById(R.id.mLoginBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.getPhoneValidateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account field is read as the phone number, and type 0 is sent.
                String phone = accountEdit.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    toast(getString(R.string.ywlogin_login_username_password_error_01));
                    return;
                }
                loginModel.sendPhoneCode(phone, 0);
            }
        });
        findViewById(R.id.mLoginTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneLogin();
            }
        });
    }

    /**
     * The order decides the login: a blank account stops; a typed code means SMS login even when a
     * password is there; otherwise a password is required. For example, account "a", code "1234"
     * and password "x" go to phoneLogin.
     */
    private void login() {
        String account = accountEdit.getText().toString().trim();
        String code = phoneCodeEdit.getText().toString().trim();
        // The password is not trimmed, so any spaces in it are sent as typed.
        String pwd = pwdEdit.getText().toString();
        if (StringUtil.isBlank(account)) {
            toast(getString(R.string.ywlogin_login_username_password_error_01));
        } else if (!StringUtil.isBlank(code)) {
            loginModel.phoneLogin(account, code);
        } else if (StringUtil.isBlank(pwd)) {
            toast(getString(R.string.ywlogin_login_username_password_error_02));
        } else {
            loginModel.pwdLogin(account, pwd);
        }
    }

    private void openPhoneLogin() {
        Intent intent = new Intent(ACTION_PHONE_LOGIN);
        // setPackage keeps the implicit intent inside this app, so only its own phone screen can
        // answer.
        intent.setPackage(getPackageName());
        try {
            startActivityForResult(intent, REQUEST_PHONE_LOGIN);
        } catch (ActivityNotFoundException e) {
            // When no such screen is declared, the exception's message is shown in a toast.
            toast(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result without data, leaves this screen open.
        if (requestCode == REQUEST_PHONE_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            // The phone screen's intent is handed on whole, so its extras reach the caller
            // unchanged.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void toast(String message) {
        // Blank messages are skipped, so empty server text shows nothing.
        if (!StringUtil.isBlank(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
