/*
 * Registers a new username-and-password account, then logs in right away with the same credentials
 * and moves on to phone binding. checkRegisterInput fills the userName and password fields, which
 * submitRegister and onRegisterSuccess read later, so validation must run before the request. A
 * successful registration starts a LoginRequest whose success saves the user, notifies NoteUtils,
 * opens BindToPhoneActivity and closes this screen. Either error shows a toast and keeps the form
 * open.
 */
package com.belbenex.lvke.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.LoginRequest;
import app.net.api.RegisterApi;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.UserInfoUtils;
import com.belbenex.refreshlayout.util.StatusBarUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterApi.RegisterListener, LoginRequest.LoginListener {
    private EditText usernameEdit, passwordEdit;
    private CheckBox agreeCheckBox;
    /**
     * Trimmed values stored by checkRegisterInput and reused for the automatic login after
     * registration.
     */
    private String userName, password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this, true);
        setContentView(R.layout.register);

        usernameEdit = findViewById(R.id.et_username);
        passwordEdit = findViewById(R.id.et_password);
        agreeCheckBox = findViewById(R.id.cb_agree);
        usernameEdit.requestFocus();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
    }

    /**
     * Rules are checked in order and stop at the first failure: username non-empty, at least 6
     * characters and not starting with a digit, then password non-empty and at least 6 characters,
     * then the agreement box. For example, "1abcdef" fails the digit rule and "abc12" fails the
     * length rule.
     */
    private boolean checkRegisterInput() {
        userName = usernameEdit.getText().toString().trim();
        if (userName.equals("")) {
            Toast.makeText(this.getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (userName.length() < 6) {
            Toast.makeText(this.getApplicationContext(), "用户名不能少于6位", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Character.isDigit(userName.charAt(0))) {
            Toast.makeText(this.getApplicationContext(), "用户名不能以数字开头", Toast.LENGTH_SHORT).show();
            return false;
        }

        password = passwordEdit.getText().toString().trim();
        if (password.equals("")) {
            Toast.makeText(this.getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6) {
            Toast.makeText(this.getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!agreeCheckBox.isChecked()) {
            showLongToast("请阅读并同意《服务条款》和《隐私政策》");
            return false;
        }

        return true;
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    private void submitRegister() {
        // Either register callback dismisses this progress, before the follow-up login starts.
        showProgress("正在保存数据");
        RegisterApi api = new RegisterApi();
        api.setExtraParams(getCommonParams());
        api.setOnRegisterListener(this);
        api.register(userName, password);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;
        switch (v.getId()) {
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
            case R.id.register:
                if (checkRegisterInput()) {
                    submitRegister();
                }
                break;
        }
    }

    @Override
    public void onRegisterSuccess(int requestFlag, String msg) {
        // Logs in with the credentials just registered; the result arrives in onLoginSuccess or
        // onLoginError below.
        dismissProgress();
        LoginRequest request = new LoginRequest();
        request.setExtraParams(getCommonParams());
        request.setOnLoginListener(this);
        request.loginByPassword(userName, password);
    }

    @Override
    public void onRegisterError(int requestFlag, String reason) {
        dismissProgress();
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(int requestFlag, UserBean bodyBean) {
        UserInfoUtils.saveUser(getApplicationContext(), bodyBean);
        NoteUtils.onUserLogin(this);
        Toast.makeText(this.getApplicationContext(), "注册成功!", Toast.LENGTH_SHORT).show();
        //启动绑定手机页
        Intent intent = new Intent(this, BindToPhoneActivity.class);
        // The screen finishes right after starting BindToPhoneActivity, so the user goes on to
        // binding rather than back to this form.
        startActivityForResult(intent, 1001);
        finish();
    }

    @Override
    public void onLoginError(int requestFlag, int code, String reason) {
        // A failed follow-up login is reported as a registration failure, with the server's reason
        // appended.
        Toast.makeText(this.getApplicationContext(), "注册失败：" + reason, Toast.LENGTH_SHORT).show();
    }
}
