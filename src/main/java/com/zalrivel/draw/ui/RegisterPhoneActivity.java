/*
 * First registration screen: it checks the phone field, asks the server to text a code, and then
 * passes phone and code on to RegisterActivity. The activity is the click listener for the back
 * icon and both buttons, and onClick picks the action by view id. "Get code" runs checkPhone and
 * then requestCode, which shows a progress dialog, posts the form through HttpRequest and closes
 * the dialog in either callback. "Next" does not wait for or look at any earlier request; it only
 * needs both fields filled in.
 */
package com.zalrivel.draw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lib.shz.dialog.DialogUtils;
import com.zalrivel.draw.R;
import com.zalrivel.draw.utils.AnimUtils;
import com.zalrivel.draw.utils.HttpRequest;
import com.zalrivel.draw.utils.ToastHelper;
import com.zalrivel.draw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机注册第一步：向服务器请求短信验证码，填好后进入 RegisterActivity 设置密码。
 */
public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneTxt;
    private EditText mCodeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        initView();
    }

    /**
     * The buttons and image are kept only as locals, because after the listener is set nothing
     * else here reads them.
     */
    private void initView() {
        mPhoneTxt = findViewById(R.id.txt_phone);
        mCodeTxt = findViewById(R.id.txt_code);
        Button mCodeBtn = findViewById(R.id.btn_get_code);
        mCodeBtn.setOnClickListener(this);
        Button mNextBtn = findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
        ImageView mImageView = findViewById(R.id.iv_back);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_get_code:
                // checkPhone has already shaken the field when it returns null, so no request is
                // sent for empty or non-digit input.
                String phone = checkPhone();
                if (phone != null) {
                    requestCode(phone);
                }
                break;
            case R.id.btn_next:
                gotoRegisterActivity();
                break;
        }
    }

    /**
     * Returns the raw text only when it is non-empty and made of ASCII digits alone; "138 0013"
     * fails on the space, while "1" passes because length is not checked. The text is not trimmed.
     */
    private String checkPhone() {
        String phone = mPhoneTxt.getText().toString();
        if (Utils.isEmpty(phone) || !Utils.isNumeric(phone)) {
            AnimUtils.sharkEditText(this, mPhoneTxt);
            return null;
        }
        return phone;
    }

    private void requestCode(String phone) {
        // Both callbacks run on the main thread, since HttpRequest posts them there, so each can
        // dismiss this dialog directly.
        showProgressDialog(R.string.sending_code);
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequest.OnHttpRequestListener() {

            @Override
            public void onSuccess(String url, String result) {
                dismissProgressDialog();
                ToastHelper.showToast(R.string.success_send_code);
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                dismissProgressDialog();
                // errorMsg is either the server's response body for a non-2xx status or an
                // exception message, and the message may be null.
                DialogUtils.showNotifyDialog(RegisterPhoneActivity.this, R.string.tips,
                        errorMsg, R.string.ok);
            }
        });
        // The server reads the number from the form field "Phone".
        Map<String, String> data = new HashMap<String, String>();
        data.put("Phone", phone);
        httpRequest.post("/api/user/sendcode", data);
    }

    private void gotoRegisterActivity() {
        // The phone is read and checked again because the field may have been edited after a code
        // was requested.
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        String code = mCodeTxt.getText().toString();
        if (Utils.isEmpty(code)) {
            AnimUtils.sharkEditText(this, mCodeTxt);
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        // The phone goes under the extra key Name and the code under Code, and Type is fixed to 0
        // on this path.
        intent.putExtra("Name", phone);
        intent.putExtra("Code", code);
        intent.putExtra("Type", 0);
        // This activity is not finished, so going back returns here with both fields still filled.
        startActivity(intent);
    }
}
