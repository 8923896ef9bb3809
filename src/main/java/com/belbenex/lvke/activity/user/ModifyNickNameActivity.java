/*
 * Lets the user change their nickname after confirming a code sent to the phone number passed in
 * the "phone" extra. Tapping the code button disables it and asks for a code. onCodeSent then
 * starts a 60-second countdown on the button until it is enabled again, while onCodeError enables
 * it at once. Confirm reads both fields into newNickName and checkCode and sends them with the
 * "updateUserName" action. Success returns RESULT_OK and closes; failure only shows the message.
 * The timer is cancelled on back and on destroy.
 */
package com.belbenex.lvke.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.PhoneCodeLoader;
import app.net.api.UserInfoRequest;

import com.belbenex.lvke.R;
import com.belbenex.lvke.view.MButton;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

public class ModifyNickNameActivity extends BaseActivity
        implements View.OnClickListener, UserInfoRequest.UserInfoUpdateListener, PhoneCodeLoader.PhoneCodeListener {

    private EditText nicknameInput, codeInput;
    private FancyButton codeButton;

    /**
     * Read from the "phone" extra in onCreate and may be null; null or empty blocks the code
     * request in onClick.
     */
    private String phoneNumber;
    /**
     * Set only after a code is sent and nulled when cancelled, so the cancel guards in
     * onBackPressed and onDestroy skip when no countdown ever ran.
     */
    private CountDownTimer countDownTimer;

    /**
     * These two fields are filled by checkInput and read by saveNickName, so saveNickName must
     * only run after checkInput has returned true.
     */
    private String newNickName;
    private String checkCode;

    // 校验输入的昵称与验证码
    private boolean checkInput() {
        // Trimming means a field holding only spaces counts as empty and is rejected.
        newNickName = nicknameInput.getText().toString().trim();
        checkCode = codeInput.getText().toString().trim();
        if (newNickName.equals("")) {
            showShortToast(getResources().getString(R.string.tv_input_nickname));
            return false;
        }
        if (checkCode.equals("")) {
            showShortToast(getResources().getString(R.string.tv_input_check_code));
            return false;
        }
        return true;
    }

    // 请求验证码
    private void requestCheckCode() {
        // Disabled before the request so repeated taps cannot send several requests; it is enabled
        // again by onCodeError or by the countdown's onFinish.
        codeButton.setEnabled(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.putAll(getCommonParams());
        PhoneCodeLoader loader = new PhoneCodeLoader(getLoginUserId(), params,100, this);
        loader.requestPhoneCode();
    }

    private void startCountDown() {
        // Runs 60000 ms and ticks every 1000 ms; onFinish restores the button's label and makes it
        // tappable again.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override  // 计时结束
            public void onFinish() {
                codeButton.setEnabled(true);
                codeButton.setText(getResources().getString(R.string.tv_gain_check_code));
            }

            // 计时中
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 59999 ms shows as 59 followed by the
                // resource text.
                codeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.pull_verificationCode));
            }
        }.start();
    }

    private void onNavigationBack(View v) {
        finish();
    }

    private void saveNickName(){
        // The progress indicator is dismissed by both onUpdateSucceeded and onUpdateFailed.
        showProgress("正在保存");
        HashMap<String, String> params = new HashMap<>();
        params.put("check_code", checkCode);
        params.put("new_name", newNickName);
        params.putAll(getCommonParams());

        UserInfoRequest request = new UserInfoRequest(getLoginUserId(), params);
        request.setAction("updateUserName");
        request.setOnUserInfoUpdatedListener(this);
        request.requestUser();
    }

    @Override
    public void onCodeSent(int identifier, String response) {
        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
        startCountDown();
    }

    @Override
    public void onCodeError(int identifier, String message) {
        codeButton.setEnabled(true);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateSucceeded(int identifier, String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        dismissProgress();

        // RESULT_OK tells the caller the change went through; the intent carries no extras.
        setResult(RESULT_OK, new Intent(getApplicationContext(), AlterUserInfosActivity.class));
        finish();
    }

    @Override
    public void onUpdateFailed(int identifier, String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Cancelling stops later ticks from writing to the button of a closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that arrive too quickly after the previous one.
        if (isFastClick())
            return;
        switch (v.getId()) {
            case R.id.tv_gain_nick_code:
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    showShortToast(getResources().getString(R.string.tv_phone_number_is_null));
                    break;
                }
                requestCheckCode();
                // Sets the button to the "get code" text while the request is pending; the
                // countdown overwrites it once onCodeSent fires.
                codeButton.setText(getResources().getString(R.string.tv_gain_check_code));
                break;
            case R.id.confirm:
                if (checkInput()) {
                   this.saveNickName();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_nickname);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);  // 自己设计toolbar，然后添加
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));

        phoneNumber = getIntent().getStringExtra("phone");

        nicknameInput = findViewById(R.id.et_nickname);
        codeInput = findViewById(R.id.et_nickname_code);
        codeButton = findViewById(R.id.tv_gain_nick_code);
        TextView tip = findViewById(R.id.tv_phone_end);
        Button confirmBtn = (MButton) findViewById(R.id.confirm);
        nicknameInput.requestFocus();

        tip.setText(phoneNumber);
        confirmBtn.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cleanup as onBackPressed, for exits that do not go through the back key.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
