/*
 * Binds the account to a phone number in two steps: requesting a check code for the number, then
 * submitting the number with that code. The get-code button, enabled by a text watcher once the
 * number is long enough, calls requestCheckCode; onCodeSent starts a 60-second countdown whose
 * isCounting flag keeps the button disabled until onFinish. The bind button runs validateInput,
 * which copies the number and code into fields, and submitBind sends them with the area code shown
 * in areaCodeText, which AreaCodeActivity can change through onActivityResult. Success returns the
 * number to the caller; failures show a message and, for the code request, re-enable the button.
 */
package com.belbenex.lvke.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.AccountManager;
import app.net.api.PhoneCodeLoader;

import com.flyco.roundview.RoundTextView;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.SpanUtils;
import com.belbenex.lvke.view.MButton;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

public class BindToPhoneActivity extends BaseActivity implements View.OnClickListener,
        PhoneCodeLoader.PhoneCodeListener, AccountManager.BindPhoneListener {
    /**
     * True from the first countdown tick until onFinish; the phone text watcher reads it to keep
     * the get-code button disabled during a countdown.
     */
    private boolean isCounting;
    private FancyButton getCodeButton;
    private EditText phoneEdit;
    private EditText checkCodeEdit;

    /**
     * Filled trimmed by validateInput or untrimmed by the get-code click; submitBind and
     * onBindSuccess read this field rather than the edit text.
     */
    private String phoneNumber;
    private String checkCode;

    // 记录当前的国家区号信息
    private TextView areaCodeText;

    // 倒计时
    private CountDownTimer countDownTimer;

    /**
     * The view is looked up on each call; passing null clears the text, while isError alone
     * decides visibility.
     */
    private void showErrorMessage(boolean isError, SpannableString spannableString) {
        RoundTextView errorMessage = findViewById(R.id.bind_phone_error_msg);
        errorMessage.setVisibility(isError ? View.VISIBLE : View.GONE);
        if (spannableString != null)
            errorMessage.setText(spannableString);
        else
            errorMessage.setText("");
    }

    private void addPhoneTextWatcher() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button is enabled only once the number has more than 3 characters
                // and no resend countdown runs. For example, 4 characters enable it and 3 disable it.
                int textLength = 3;
                if (s.length() > textLength && !isCounting)
                    getCodeButton.setEnabled(true);
                else
                    getCodeButton.setEnabled(false);
            }
        });
    }

    /**
     * check that the phone number and checkCode are not empty
     */
    private boolean validateInput() {
        // Stores the trimmed values into fields as a side effect that submitBind relies on, so it
        // must run first.
        phoneNumber = phoneEdit.getText().toString().trim();
        checkCode = checkCodeEdit.getText().toString().trim();
        if (phoneNumber.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (checkCode.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * start bind phone request
     */
    private void submitBind() {
        // The shown text is sent as is; after a choice in AreaCodeActivity it reads like +86, plus
        // sign included.
        String areaCode = areaCodeText.getText().toString();

        showProgress("正在验证手机号");
        showErrorMessage(false, null);

        AccountManager accountManager = new AccountManager(getCommonParams());
        accountManager.setOnBindPhoneListener(this);
        accountManager.bindPhone(areaCode, phoneNumber, checkCode);
    }

    private void startCountDown() {
        // show the remaining seconds of the count-down every second
        countDownTimer = new CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                isCounting = true;
                getCodeButton.setText((millisUntilFinished / 1000) + getResources().getString(R.string.pull_verificationCode));
            }

            @Override
            public void onFinish() {
                isCounting = false;
                // Re-enables the button when the countdown ends, whatever the current length of
                // the number.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getResources().getString(R.string.tv_gain_check_code));
            }
        };
        countDownTimer.start();
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * function that request checkCode
     */
    private void requestCheckCode() {
        // Disabled at once so repeated taps cannot send several requests before a response
        // arrives.
        getCodeButton.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("area_code", areaCodeText.getText().toString());
        params.put("phone_number", phoneNumber);
        // Common parameters are added last, so one with the same key replaces either value above.
        params.putAll(getCommonParams());
        new PhoneCodeLoader(getLoginUserId(), params, 101, this).requestPhoneCode();
    }

    @Override
    public void onBindSuccess(String phoneNumber) {
        dismissProgress();
        Toast.makeText(getApplicationContext(), "手机验证成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), BindToPhoneActivity.class);
        // The returned number is the field set by validateInput, not the method parameter.
        intent.putExtra("number", this.phoneNumber);
        BindToPhoneActivity.this.setResult(RESULT_OK, intent);
        NoteUtils.notifyPhoneBound(this);
        finish();
    }

    @Override
    public void onCodeSent(int error, String message) {
        checkCodeEdit.requestFocus();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // A running countdown is cancelled first so two timers never update the button at once.
        if (isCounting && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startCountDown();
    }

    /**
     * to get the other activity result, such as area code choosing
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 10 is the request code used when opening AreaCodeActivity in onClick.
            if (requestCode == 10) {
                String areaCode = data.getStringExtra("areaCode");
                TextView tvAreaCode = findViewById(R.id.phone_area_code);
                // The code comes back without a sign, so one is added; this text is what later
                // requests send.
                tvAreaCode.setText("+" + areaCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling stops further ticks from updating the button after the screen is left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Returns early when isFastClick reports a quick repeat.
        if (isFastClick())
            return;
        switch (view.getId()) {
            case R.id.tv_bind_gain_check_code:
                // Read without trimming here, unlike in validateInput.
                phoneNumber = phoneEdit.getText().toString();
                requestCheckCode();
                // The label is reset to the get-code text; the countdown label replaces it once
                // onCodeSent starts a timer.
                getCodeButton.setText(getResources().getString(R.string.tv_gain_check_code));
                break;
            case R.id.bt_bind:
                if (validateInput())
                    submitBind();
                break;
            case R.id.ll_phone_area_code:
                startActivityForResult(new Intent(getApplicationContext(), AreaCodeActivity.class), 10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_to_phone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        areaCodeText = findViewById(R.id.phone_area_code);
        phoneEdit = findViewById(R.id.et_bind_mobile_phone);
        checkCodeEdit = findViewById(R.id.et_bind_check_code);
        getCodeButton = findViewById(R.id.tv_bind_gain_check_code);
        MButton button = findViewById(R.id.bt_bind);

        phoneEdit.requestFocus();
        addPhoneTextWatcher();
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.ll_phone_area_code).setOnClickListener(this);
        // Starts disabled until the text watcher sees more than 3 characters.
        getCodeButton.setEnabled(false);
        button.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBindFailure(int error, String message) {
        dismissProgress();
        // The header text and the message are combined into one styled string for the error
        // banner.
        SpannableString spannableString = SpanUtils.buildNameWithSubtitle("出错啦！", message);
        showErrorMessage(true, spannableString);
    }

    @Override
    public void onCodeError(int error, String message) {
        // Stops a countdown left from an earlier code so the label and enabled state set below
        // stay, letting the user retry.
        if (isCounting && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        getCodeButton.setText(getResources().getString(R.string.tv_gain_check_code));
        getCodeButton.setEnabled(true);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
