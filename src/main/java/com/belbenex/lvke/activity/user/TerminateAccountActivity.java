/*
 * Runs account termination through AccountManager in three steps. onCreate sends an "init"
 * request. Its reply fills the tips text and, when a phone number comes back, shows the check-code
 * controls. The check-code button sends "check_code" and starts a 60-second countdown. The confirm
 * button sends "confirm" with the typed code, or with an empty code when phone is empty. A
 * confirmed termination writes "0" to the active column of UserTable, logs out and returns to
 * IndexActivity. countDownTimer is the state shared across the callbacks; cancelTimer clears it on
 * send failure, back press and destroy.
 */
package com.belbenex.lvke.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.AccountManager;
import app.database.UserDao;
import app.database.UserColumns;
import app.database.UserTable;
import app.listener.IdNameListener;
import app.listener.IndexedTextListener;
import app.listener.PairTextListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.utils.NoteUtils;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 注销账号
 */
public class TerminateAccountActivity extends BaseActivity
        implements View.OnClickListener, PairTextListener,
        IndexedTextListener, IdNameListener {
    /**
     * Stays null until onInitSucceeded sets it. onClick treats only the exact empty string as "no
     * phone", so a null phone takes the code-input path.
     */
    private String phone;
    /**
     * Non-null only while a countdown runs. cancelTimer sets it back to null, so calling it twice
     * does nothing the second time.
     */
    private CountDownTimer countDownTimer;

    private AppCompatTextView tipsText;            // 注销提示
    private LinearLayout checkLayout;              // 验证码外层布局

    private AppCompatEditText checkCodeInput;      // 验证码输入
    private FancyButton checkCodeButton;           // 获取验证码
    private AppCompatTextView phoneText;           // 手机号显示

    /**
     * 注销账号成功
     * @param c: 提示
     */
    private void trackAccountCancel(String c) {
        UserDao dao = new UserDao(getApplicationContext());
        // Sets active to "0" in UserTable through a short-lived DAO, which is closed before the
        // toast and logout run.
        dao.updateValues(UserTable.tableName,
                new String[]{UserColumns.active},
                new String[]{"0"}, null, null);
        dao.close();

        showShortToast(c);

        NoteUtils.onLogout(this);
    }


    /**
     * 完成注销，跳转至首页
     */
    private void returnToIndex() {
        Intent intent = new Intent(this, IndexActivity.class);
        // Together with SINGLE_TOP, this flag hands the intent to an IndexActivity already in the
        // task and removes the activities above it, instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("注销");
        startActivity(intent);
        // Goes through the override below, so this screen finishes and its timer is cancelled
        // after the index screen is started.
        this.onBackPressed();
    }

    /**
     * 取消倒计时
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 获取验证码
     */
    private void requestCheckCode() {
        // Disabled before the request is sent so a second tap cannot send again. Only onFinish or
        // onTerminateCodeFailed enable it again.
        checkCodeButton.setEnabled(false);
        AccountManager manager = new AccountManager(getCommonParams());
        manager.setOnCheckCodeListener(TerminateAccountActivity.this);
        manager.terminateAccount("check_code", "");
        // The countdown starts without waiting for the reply. onTerminateCodeFailed stops it if
        // sending fails.
        startCountDown();

    }

    /**
     * 提交注销
     *
     * @param checkCode: 验证码
     */
    private void submitCancel(String checkCode) {
        AccountManager manager = new AccountManager(getCommonParams());
        manager.setOnConfirmListener(TerminateAccountActivity.this);
        // The reply comes back through onConfirmSucceeded or onConfirmFailed.
        manager.terminateAccount("confirm", checkCode);
    }

    /**
     * 获取注销信息
     */
    private void initCancel() {
        AccountManager manager = new AccountManager(getCommonParams());
        manager.setOnInitListener(this);
        manager.terminateAccount("init", "");
        // Hidden again by onInitSucceeded or onInitFailed, whichever the init reply triggers.
        setProgressVisible(true);
    }

    /**
     * 倒计时
     */
    private void startCountDown() {
        // Runs 60000 ms, ticking every 1000 ms. With 45300 ms left, integer division gives 45, so
        // the label reads 45 followed by the pull_verificationCode string.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                checkCodeButton.setText(millisUntilFinished / 1000 +
                        getResources().getString(R.string.pull_verificationCode));
            }

            @Override
            public void onFinish() {
                checkCodeButton.setEnabled(true);
                checkCodeButton.setText(getResources()
                        .getString(R.string.tv_gain_check_code));
            }

        }.start();
    }


    /**
     * 注销提示
     *
     * @param c:   手机号
     * @param tip: 提示
     */
    @Override
    public void onInitSucceeded(String c, String tip) {
        phone = c;
        setProgressVisible(false);
        tipsText.setText(tip);
        // The code controls stay hidden for a null or empty phone; in that case confirm submits
        // without a code. The equals call comes first, so a null phone does not throw.
        if (!"".equals(phone) && phone != null) {
            checkLayout.setVisibility(View.VISIBLE);
            checkCodeButton.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText("当前用户手机号：".concat(c));
        }
    }

    /**
     * @param c: 验证码发送提示信息
     */
    @Override
    public void onTerminateCodeSent(int s, String c) {
        Toast.makeText(getApplicationContext(), c, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param c: 验证码发送提示信息
     */
    @Override
    public void onTerminateCodeFailed(int s, String c) {
        // Re-enables the button and stops the countdown that requestCheckCode started before the
        // reply arrived.
        checkCodeButton.setEnabled(true);
        cancelTimer();
        Toast.makeText(getApplicationContext(), c, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param s: 提交成功信息
     */
    @Override
    public void onConfirmSucceeded(int i, String s) {
        // Updates local data and logs out before navigating away.
        trackAccountCancel(s);

        returnToIndex();
    }

    /**
     * @param s: 注销申请提示信息
     */
    @Override
    public void onInitFailed(int i, String s) {
        setProgressVisible(false);
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        // With no init data to show, the screen closes after the message.
        finish();
    }

    /**
     * @param s: 注销申请错误信息
     */
    @Override
    public void onConfirmFailed(int i, String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }



    private void onNavigationClick(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_account_cancel_check_code) {
            requestCheckCode();
        } else if (id == R.id.btn_confirm_account_cancel) {
            // Only an exact empty phone skips the code; a null phone still requires input.
            if ("".equals(phone)) {
                submitCancel("");
            } else {
                Editable editable = checkCodeInput.getText();
                // Only a null or exactly empty input is rejected; a code made of spaces is sent as
                // typed.
                if (editable == null || "".equals(editable.toString())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitCancel(editable.toString());
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Stops the countdown so its ticks no longer update the button after the screen closes.
        cancelTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminate_account);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        checkLayout = findViewById(R.id.ll_check);

        phoneText = findViewById(R.id.tv_current_user_phone);

        tipsText = findViewById(R.id.tv_account_cancel_tips);

        checkCodeButton = findViewById(R.id.btn_account_cancel_check_code);

        Button confirmBtn = findViewById(R.id.btn_confirm_account_cancel);

        checkCodeInput = findViewById(R.id.et_account_cancel_check_code);

        checkCodeButton.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Sent last, after every view is bound, because onInitSucceeded writes to those views.
        initCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers exits that skip onBackPressed, such as the toolbar navigation calling
        // finish.
        cancelTimer();
    }

}
