/*
 * Runs the sign-in screen, which offers phone-plus-code, username-plus-password and WeChat login,
 * with isPhoneLoginMode choosing which form the login button checks and submits. Phone and
 * password logins build a LoginRequest that reports back through onLoginSuccess or onLoginError.
 * WeChat login sends an auth request to the WeChat app and carries on when WeChatAuthReceiver gets
 * the result broadcast, then uses the same callbacks. Code requests go through PhoneCodeLoader,
 * whose callbacks drive a 60-second CountDownTimer; the timer shares isCountingDown with the phone
 * text watcher to keep the code button disabled while waiting. The two receivers registered in
 * onCreate are unregistered in onDestroy, and a successful login saves the user and closes the
 * screen.
 */
package com.belbenex.lvke.activity.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.LoginRequest;
import app.net.api.PhoneCodeLoader;
import app.broadcast.BroadcastActions;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.UserInfoUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginRequest.LoginListener, PhoneCodeLoader.PhoneCodeListener {
    private FancyButton switchToUsernameButton, switchToPhoneButton, loginButton, checkCodeButton;
    private AppCompatTextView agreementTipsText;
    private EditText passwordEdit, usernameEdit, phoneEdit, checkCodeEdit;
    private LinearLayout phoneLayout, usernameLayout, passwordLayout;
    private RelativeLayout registerLayout, checkLayout;
    private TextView areaCodeText;
    Toolbar toolbar;
    private CheckBox agreeCheckBox;
    /**
     * Starts true because the layout opens on the phone form with the phone field focused; the two
     * switch buttons flip this flag together with the visible layouts.
     */
    private boolean isPhoneLoginMode = true;
    private IWXAPI wxApi;
    private WeChatAuthReceiver wechatReceiver;
    private BaseActivity.UserChangeReceiver finishReceiver;


    //手机登录
    private String phoneNumber;
    /**
     * True from the first countdown tick until onFinish; while it is set, the text watcher keeps
     * the code button disabled even when the input is long enough.
     */
    private boolean isCountingDown;
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        areaCodeText = findViewById(R.id.phone_area_code);
        phoneEdit = findViewById(R.id.et_mobile_phone);
        phoneEdit.requestFocus();
        checkCodeEdit = findViewById(R.id.et_check_code);
        usernameEdit = findViewById(R.id.et_username);
        passwordEdit = findViewById(R.id.et_login_password);
        switchToUsernameButton = findViewById(R.id.iv_user_login);
        switchToPhoneButton = findViewById(R.id.iv_user_login_phone);
        agreementTipsText = findViewById(R.id.tv_check_options_tips);
        registerLayout = findViewById(R.id.bt_register);
        TextView registerText = findViewById(R.id.tv_register);
        phoneLayout = findViewById(R.id.ll_phone);
        checkLayout = findViewById(R.id.rl_check);
        usernameLayout = findViewById(R.id.ll_login_with_username);
        passwordLayout = findViewById(R.id.ll_user_password);
        loginButton = findViewById(R.id.bt_login);
        agreeCheckBox = findViewById(R.id.cb_agree);
        TextView agreementText = findViewById(R.id.tv_agreement);
        TextView privacyText = findViewById(R.id.tv_privacy_policy);
        checkCodeButton = findViewById(R.id.tv_gain_check_code);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        switchToUsernameButton.setOnClickListener(this);
        switchToPhoneButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.iv_login_weixin).setOnClickListener(this);
        findViewById(R.id.ll_phone_area_code).setOnClickListener(this);
        registerText.setOnClickListener(this);
        // Ticking the box hides the agreement warning; unticking it does not bring the warning
        // back, which only reappears on the next login attempt without the tick.
        agreeCheckBox.setOnCheckedChangeListener(this::hideAgreementTipsOnChecked);

        // The button starts disabled and without a click listener until the phone field passes the
        // length test in watchPhoneInput.
        checkCodeButton.setEnabled(false);
        watchPhoneInput();

        //微信
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
        // The registerApp result is only logged; the WeChat login button works whatever it
        // returned.
        boolean registerSuccess = wxApi.registerApp(AppConfig.wxAppId);
        Log.i("__", "WXAPI INIT:" + registerSuccess);

        //接收微信登录的广播
        wechatReceiver = new WeChatAuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginByWx);
        filter.addAction(BroadcastActions.loginByWxFailed);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to this receiver.
        registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        //接收账号变化的广播，用于finish本页面
        finishReceiver = new FinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter(BroadcastActions.currentAccountChanged),
                Context.RECEIVER_NOT_EXPORTED);
    }

    private void hideAgreementTipsOnChecked(CompoundButton button, boolean isChecked) {
        if (isChecked && agreementTipsText.getVisibility() == View.VISIBLE) {
            agreementTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 监听手机号码输入，以便控制获取验证码的按钮状态
     */
    private void watchPhoneInput() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than 4 characters enables the code button unless the resend countdown runs:
                // "12345" enables it, "1234" disables it. The click listener is attached only here, so the button does
                // nothing until this threshold is first passed. After that the listener stays
                // attached and only the enabled flag blocks taps.
                if (editable.length() > 4 && !isCountingDown) {
                    checkCodeButton.setEnabled(true);
                    checkCodeButton.setOnClickListener(LoginActivity.this);
                } else {
                    checkCodeButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Checks the phone form in a fixed order and stops at the first failure: trimmed phone, then
     * trimmed code, then the agreement box. The first two failures show a toast, while the
     * agreement failure shows the inline tip text.
     */
    private boolean checkPhoneLoginInput() {
        String phone = phoneEdit.getText().toString().trim();
        String password = checkCodeEdit.getText().toString().trim();
        if (phone.equals("")) {
            showShortToast(getResources().getString(R.string.tv_phone_number_is_null));
            return false;
        }
        if (password.equals("")) {
            showShortToast(getResources().getString(R.string.tv_input_check_code));
            return false;
        }

        if (!agreeCheckBox.isChecked()) {
            agreementTipsText.setVisibility(View.VISIBLE);
            agreementTipsText.setText("请阅读并同意《服务条款》和《隐私政策》");
            return false;
        }

        return true;
    }

    /**
     * Uses the same order and outcomes as checkPhoneLoginInput, applied to the username and
     * password fields.
     */
    private boolean checkPasswordLoginInput() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (username.equals("")) {
            showShortToast("账号不能为空");
            return false;
        }
        if (password.equals("")) {
            showShortToast("密码不能为空");
            return false;
        }

        if (!agreeCheckBox.isChecked()) {
            agreementTipsText.setVisibility(View.VISIBLE);
            agreementTipsText.setText("请阅读并同意《服务条款》和《隐私政策》");
            return false;
        }

        return true;
    }

    /**
     * Common exit after a successful login: notifies NoteUtils, then leaves through onBackPressed
     * so the countdown timer is cancelled too.
     */
    private void finishLogin() {
        NoteUtils.onUserLogin(this);
        setResult(RESULT_OK);
        onBackPressed();
    }


    /**
     * 登录请求
     *
     * @param areaCode 区号
     * @param phone    手机号
     * @param code     验证码
     */
    public void loginWithPhone(String areaCode, String phone, String code) {
        // The button stays disabled until onLoginSuccess or onLoginError re-enables it, so a
        // second tap cannot start a parallel request.
        loginButton.setEnabled(false);
        LoginRequest request = new LoginRequest();
        request.setExtraParams(getCommonParams());
        // Results come back to onLoginSuccess or onLoginError below, and both re-enable the login
        // button.
        request.setOnLoginListener(this);
        request.loginByPhone(areaCode, phone, code);
    }

    /**
     * 密码登录
     *
     * @param bodyBean 用户名和密码
     */
    public void loginWithPassword(UserBean bodyBean) {
        loginButton.setEnabled(false);
        LoginRequest request = new LoginRequest();
        request.setExtraParams(getCommonParams());
        request.setOnLoginListener(this);
        // Only u_name and u_password are passed to the request.
        request.loginByPassword(bodyBean.u_name, bodyBean.u_password);
    }


    @Override
    public void onLoginSuccess(int requestFlag, UserBean bodyBean) {
        loginButton.setEnabled(true);
        dismissProgress();
        Toast.makeText(this.getApplicationContext(), "成功登录", Toast.LENGTH_LONG).show();
        UserInfoUtils.saveUser(getApplicationContext(), bodyBean);
        finishLogin();
    }

    @Override
    public void onLoginError(int requestFlag, int code, String reason) {
        loginButton.setEnabled(true);
        dismissProgress();
        Toast.makeText(this.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCodeSent(int requestFlag, String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        checkCodeEdit.requestFocus();
        if (isCountingDown && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startCountDown();
    }

    /**
     * 请求验证码
     */
    private void requestCheckCode() {
        // Disabled before the request so repeated taps cannot ask for several codes; onCodeError
        // or the countdown's onFinish enables it again.
        checkCodeButton.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        // The area code is sent exactly as displayed, including the "+" that onActivityResult
        // adds; after picking 86 it is "+86".
        params.put("area_code", areaCodeText.getText().toString());
        params.put("phone_number", phoneNumber);
        params.putAll(getCommonParams());
        PhoneCodeLoader loader = new PhoneCodeLoader(getLoginUserId(), params, 102, this);
        loader.requestPhoneCode();
    }

    private void startCountDown() {
        // A total of 60 000 ms with a 1 000 ms interval gives roughly one label update per second.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                isCountingDown = true;
                // Integer division rounds the remaining time down; with 59 999 ms left the label
                // shows 59 followed by the suffix string.
                checkCodeButton.setText(millisUntilFinished / 1000 +
                        getResources().getString(R.string.pull_verificationCode));
            }

            @Override
            public void onFinish() {
                // Clears the flag before enabling the button so the text watcher can also enable
                // it on the next edit.
                isCountingDown = false;
                checkCodeButton.setEnabled(true);
                checkCodeButton.setText(LoginActivity.this.getResources().getString(R.string.tv_gain_check_code));
            }
        }.start();
    }

    @Override
    public void onCodeError(int requestFlag, String msg) {
        if (isCountingDown && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        checkCodeButton.setText(getResources().getString(R.string.tv_gain_check_code));
        checkCodeButton.setEnabled(true);
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the registration screen started from onClick. When its result carries
        // username or password extras they fill the password form, and missing extras leave the
        // fields unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            String username = bundle.getString("username");
            String password = bundle.getString("password");
            if (username != null) {
                usernameEdit.setText(username);
            }
            if (password != null) {
                passwordEdit.setText(password);
            }
        }

        // Request code 10 is AreaCodeActivity; the chosen code is shown with a "+" prefix, so "86"
        // becomes "+86".
        if (resultCode == RESULT_OK && requestCode == 10) {
            String areaCode = data.getStringExtra("areaCode");
            ((TextView) findViewById(R.id.phone_area_code)).setText("+" + areaCode);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.tv_register:
                //跳转到注册页面
                startActivityForResult(new Intent(getApplicationContext(), RegisterActivity.class), 1);
                break;
            case R.id.iv_user_login://顶部切换到用户名登录
                // Switches to the username form: hides the phone and code rows, shows username,
                // password and the register link, and makes the login button use
                // checkPasswordLoginInput.
                isPhoneLoginMode = false;
                switchToPhoneButton.setVisibility(View.VISIBLE);
                switchToUsernameButton.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.tv_username_login));
                registerLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                checkLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_user_login_phone://顶部切换到手机号登录
                // Reverse of the case above; the register link is hidden, so registration can only
                // be reached from the username form.
                isPhoneLoginMode = true;
                switchToPhoneButton.setVisibility(View.GONE);
                switchToUsernameButton.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.tv_mobile_login));
                registerLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                checkLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_phone_area_code://选择区号
                startActivityForResult(new Intent(getApplicationContext(), AreaCodeActivity.class), 10);
                break;
            case R.id.bt_login:
                toggleSoftInput(passwordEdit, false);
                if (isPhoneLoginMode) {//登录逻辑
                    if (checkPhoneLoginInput()) {
                        // Phone and code are trimmed here, while the area code text is sent
                        // unchanged.
                        String phone = phoneEdit.getText().toString().trim();
                        String areaCode = areaCodeText.getText().toString();
                        loginWithPhone(areaCode,
                                phone,
                                checkCodeEdit.getText().toString().trim());
                    }
                } else {
                    if (checkPasswordLoginInput()) {
                        UserBean user = new UserBean();
                        user.u_name = usernameEdit.getText().toString().trim();
                        user.u_password = passwordEdit.getText().toString().trim();
                        user.u_type = "0";
                        loginWithPassword(user);
                    }
                }
                break;
            case R.id.tv_gain_check_code:
                //获取手机验证码
                phoneNumber = phoneEdit.getText().toString();
                requestCheckCode();
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("type", "service_terms");
                startActivity(intent);
                break;
            case R.id.tv_privacy_policy:
                intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("type", "privacy_policy");
                startActivity(intent);
                break;
            case R.id.iv_login_weixin:
                // WeChat login needs the same agreement tick as the other forms; without it only
                // the inline tip is shown.
                if (!agreeCheckBox.isChecked()) {
                    agreementTipsText.setVisibility(View.VISIBLE);
                    agreementTipsText.setText("请阅读并同意《服务条款》和《隐私政策》");
                    return;
                }

                // The auth request goes to the WeChat app. The outcome arrives later as a
                // loginByWx or loginByWxFailed broadcast handled by WeChatAuthReceiver, which
                // dismisses the progress shown below when auth fails.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "lvke";
                wxApi.sendReq(req);
                showProgress("正在登录\n首次微信登录时间会比较长~~");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate and stops the timer so no tick reaches
        // the destroyed views.
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
        unregisterReceiver(finishReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    //微信登录的广播
    private class WeChatAuthReceiver extends BroadcastReceiver {
        /**
         * Second step of WeChat login: turns the auth broadcast into a server login, or ends the
         * wait on failure.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.loginByWx.equals(intent.getAction())) {//微信登录
                // The broadcast must carry a UserBean under the key "UserBean"; when it is
                // missing, this is treated as an auth failure.
                UserBean user = intent.getParcelableExtra("UserBean");
                if (user == null) {
                    dismissProgress();
                    showShortToast("微信授权失败：用户参数错误");
                    return;
                }

                LoginRequest request = new LoginRequest();
                request.setExtraParams(getCommonParams());
                request.setOnLoginListener(LoginActivity.this);
                // Only the access token is sent; the reply reaches onLoginSuccess or onLoginError,
                // which both dismiss the progress dialog.
                request.loginByWeixin(user.u_access_token);
            } else if (BroadcastActions.loginByWxFailed.equals(intent.getAction())) {
                dismissProgress();
                showShortToast("微信授权失败：其他错误");
            }
        }
    }
}
