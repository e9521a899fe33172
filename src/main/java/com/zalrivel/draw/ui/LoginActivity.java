/*
 * Login screen. checkLogin makes sure both fields are filled, then doLogin posts the credentials
 * to the login endpoint while a progress dialog is shown. If the reply holds a Token, the token
 * and the entered name are saved through SPHelper, which BaseActivity.isLogin later reads, and the
 * user is sent to SettingsActivity. A failed request shows the server's message in a dialog.
 */
package com.zalrivel.draw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lib.shz.dialog.DialogUtils;
import com.zalrivel.draw.R;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.AnimUtils;
import com.zalrivel.draw.utils.HttpRequest;
import com.zalrivel.draw.utils.ToastHelper;
import com.zalrivel.draw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameTxt;
    private EditText mPwdTxt;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mNameTxt = findViewById(R.id.txt_name);
        mPwdTxt = findViewById(R.id.txt_pwd);
        mLoginBtn = findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                gotoSettingsActivity();
                break;
            case R.id.btn_login:
                checkLogin();
                break;
        }
    }

    private void gotoSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // If SettingsActivity is already in the task, CLEAR_TOP finishes every activity above it,
        // this one included, instead of stacking a new screen on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void checkLogin() {
        // The name is checked first and the method stops at the first empty field, so only that
        // field gets the sharkEditText animation.
        final String name = mNameTxt.getText().toString();
        if (Utils.isEmpty(name)) {
            AnimUtils.sharkEditText(this, mNameTxt);
            return;
        }

        final String pwd = mPwdTxt.getText().toString();
        if (Utils.isEmpty(pwd)) {
            AnimUtils.sharkEditText(this, mPwdTxt);
            return;
        }

        doLogin(name, pwd);
    }

    private void doLogin(final String name, String pwd) {
        // The dialog is shown before the request is built, and both callbacks dismiss it first.
        showProgressDialog(R.string.logining);
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequest.OnHttpRequestListener() {

            @Override
            public void onSuccess(String url, String result) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when the reply is not JSON or has no Token; control then
                    // goes to the catch below and no token is stored.
                    String token = json.getString("Token");
                    SPHelper.put("UserLoginToken", token);
                    SPHelper.put("UserName", name);
                    ToastHelper.showToast(R.string.success_login);
                    gotoSettingsActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast("Token获取失败，请重新尝试登录");
                }
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                dismissProgressDialog();
                DialogUtils.showNotifyDialog(LoginActivity.this, R.string.tips,
                        errorMsg, R.string.ok);
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        // A name that Utils.isNumeric accepts is sent as Phone and any other name as Email, so one
        // input field serves both kinds of account.
        if (Utils.isNumeric(name)) {
            data.put("Phone", name);
        } else {
            data.put("Email", name);
        }
        data.put("Password", pwd);
        httpRequest.post("/api/user/Login/", data);
    }

}
