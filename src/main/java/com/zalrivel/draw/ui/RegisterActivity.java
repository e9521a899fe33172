/*
 * Registration screen with two modes chosen by the Type extra. Mode 1, the default, lets the user
 * type an email. Mode 0 uses a phone number and a verification code handed in through the intent
 * extras. checkRegister validates the form, falling back to those extras where the mode or an
 * empty field calls for it. doRegisterUser then posts the result to the register endpoint, and on
 * success the user is sent to SettingsActivity without the reply being read.
 */
package com.zalrivel.draw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lib.shz.dialog.DialogUtils;
import com.zalrivel.draw.R;
import com.zalrivel.draw.utils.AnimUtils;
import com.zalrivel.draw.utils.HttpRequest;
import com.zalrivel.draw.utils.ToastHelper;
import com.zalrivel.draw.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameTxt;
    private EditText mPwdTxt;
    private EditText mConfirmPwdTxt;
    private Button mRegisterBtn;
    /**
     * Name and Code extras from the starting intent; in phone mode they supply the values that
     * cannot be edited on screen.
     */
    private String name;
    private String code;
    private EditText mCodeTxt;
    private int type = 1;// 1，邮箱注册；0，手机注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Intent intent = getIntent();
        name = intent.getStringExtra("Name");
        code = intent.getStringExtra("Code");
        type = intent.getIntExtra("Type", 1);
        initView();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void initView() {

        mNameTxt = findViewById(R.id.txt_name);
        mNameTxt.setText(name);
        mCodeTxt = findViewById(R.id.txt_code);
        mCodeTxt.setText(code);
        mPwdTxt = findViewById(R.id.txt_pwd);
        mConfirmPwdTxt = findViewById(R.id.txt_confirm_pwd);
        mRegisterBtn = findViewById(R.id.btn_register);
        mRegisterBtn.setOnClickListener(this);
        // Phone mode locks the name field and hides the code field, so both values come from the
        // intent.
        if (type == 0) {
            mNameTxt.setEnabled(false);
            mCodeTxt.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving asks for confirmation first; only the positive button navigates away,
                // and cancel keeps the form.
                DialogUtils.showDialog(this, R.string.tips,
                        R.string.giveup_operation, R.string.confirm,
                        R.string.cancel, new DialogUtils.OnDialogClickListener() {

                            @Override
                            public void onClick(boolean isPositiveBtn) {
                                if (isPositiveBtn) {
                                    gotoSettingsActivity();
                                }
                            }
                        });

                break;
            case R.id.btn_register:
                checkRegister();
                break;
        }
    }

    private void gotoSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void checkRegister() {
        // This local variable shadows the field of the same name; this.name below is the intent
        // value.
        String name = mNameTxt.getText().toString();
        if (type == 1) {
            if (Utils.isEmpty(name)) {
                AnimUtils.sharkEditText(this, mNameTxt);
                return;
            }

            // Accepts a local part of letters, digits, underscore, hyphen and dot, then an @.
            // After that comes either a bracketed IPv4 prefix or one or more dot-terminated domain
            // labels, ending in 2 to 4 letters or 1 to 3 digits. A domain with no dot, or one
            // ending in six letters, fails.
            Pattern p = Pattern
                    .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher m = p.matcher(name);
            boolean isMail = m.matches();
            if (!isMail) {
                AnimUtils.sharkEditText(this, mNameTxt);
                ToastHelper.showToast(R.string.invaild_email);
                return;
            }
        } else {
            // Phone mode skips every check on the name and takes the intent value as it is.
            name = this.name;
        }

        String pwd = mPwdTxt.getText().toString();
        if (Utils.isEmpty(pwd)) {
            AnimUtils.sharkEditText(this, mPwdTxt);
            return;
        }

        String cPwd = mConfirmPwdTxt.getText().toString();
        if (Utils.isEmpty(cPwd)) {
            AnimUtils.sharkEditText(this, mConfirmPwdTxt);
            return;
        }

        // The passwords are compared only after both fields are non-empty, so this toast appears
        // only for two filled but different passwords.
        if (!pwd.equals(cPwd)) {
            ToastHelper.showToast(R.string.invaild_confirm_pwd);
            return;
        }

        String code = mCodeTxt.getText().toString();
        // An empty code field falls back to the intent's code, which is also shown in the field;
        // in email mode the code is not sent anyway.
        if (Utils.isEmpty(code)) {
            code = this.code;
            mCodeTxt.setText(code);
        }

        doRegisterUser(name, pwd, code, type);
    }

    private void doRegisterUser(final String name, String pwd, String code,
                                int type) {
        showProgressDialog(R.string.registion);
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequest.OnHttpRequestListener() {

            @Override
            public void onSuccess(String url, String result) {
                dismissProgressDialog();
                ToastHelper.showToast(R.string.success_register);
                gotoSettingsActivity();
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                dismissProgressDialog();
                DialogUtils.showNotifyDialog(RegisterActivity.this,
                        R.string.tips, errorMsg, R.string.ok);
            }
        });
        HashMap<String, String> data = new HashMap<String, String>();
        // Type 0 sends Phone and Code, and any other type sends only Email. Type itself goes as
        // text, so a phone registration posts Phone, Code, Type "0" and Password.
        if (type == 0) {
            data.put("Phone", name);
            data.put("Code", code);
        } else {
            data.put("Email", name);
        }
        data.put("Type", String.valueOf(type));
        data.put("Password", pwd);
        httpRequest.post("/api/user/register", data);
    }

}
