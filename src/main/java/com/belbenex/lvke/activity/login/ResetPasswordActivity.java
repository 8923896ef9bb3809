/*
 * Lets the user set a new password after confirming a code sent to their phone. Tapping the code
 * button disables it and asks PhoneCodeLoader for a code. When onCodeSent reports success, the
 * code field gets focus and a 60-second countdown runs on the button until it is enabled again.
 * Tapping confirm checks the three fields, then hands the encoded password and the code to
 * AccountManager, whose callbacks close the progress dialog and either finish the screen or toast
 * the error. The countdown timer is cancelled on back press and on destroy.
 */
package com.belbenex.lvke.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.AccountManager;
import app.net.api.PhoneCodeLoader;

import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.DensityUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, PhoneCodeLoader.PhoneCodeListener, AccountManager.ResetPasswordListener {

	/**
	 * Stays disabled from the code request until the countdown ends or the request fails.
	 */
	private FancyButton checkCodeButton;
	/**
	 * Non-null only while a countdown runs; it is cancelled and cleared on back press and on
	 * destroy.
	 */
	private CountDownTimer countDownTimer;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast shows. Example: "abc12"
	 * has five characters and fails the length check before the two passwords are compared.
	 */
	private boolean validateInputs(String passwordEt, String confirmPassword, String checkCode) {
		if (passwordEt == null || "".equals(passwordEt)) {
			Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 验证密码长度至少6位
		if (passwordEt.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!confirmPassword.equals(passwordEt)) {
			Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (checkCode == null || "".equals(checkCode)) {
			Toast.makeText(getApplicationContext(), "请输入手机接收的验证码", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@SuppressLint("SetTextI18n")
	private void startCountDown() {
		// Runs 60 000 ms in 1 000 ms ticks. A tick at 59 500 ms shows 59 before the label, since
		// integer division drops the fraction.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				checkCodeButton.setText(millisUntilFinished / 1000
						+ getResources().getString(R.string.pull_verificationCode));
			}

			public void onFinish() {
				checkCodeButton.setEnabled(true);
				checkCodeButton.setText(getResources().getString(R.string.tv_gain_check_code));
			}
		}.start();
	}

	private void onBackClicked(View v) {
		finish();
	}

	@Override
	public void onResetSuccess(int resultState, String result) {
		dismissProgress();
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onResetFailure(int errorCode, String message) {
		dismissProgress();
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCodeSent(int resultState, String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		EditText etVerificationCode = findViewById(R.id.et_check_code);
		etVerificationCode.requestFocus();
		startCountDown();
	}

	@Override
	public void onCodeError(int errorCode, String error) {
		// Re-enables the button so the user can retry, because no countdown was started.
		checkCodeButton.setEnabled(true);
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_check_code:
				checkCodeButton.setEnabled(false);
				PhoneCodeLoader phoneCodeLoader = new PhoneCodeLoader(getLoginUserId(), getCommonParams(),
					104, this);
				phoneCodeLoader.requestPhoneCode();
				break;
			case R.id.confirm:
				EditText etPassword = findViewById(R.id.et_newpassword);
				EditText etVerificationCode = findViewById(R.id.et_check_code);
				EditText etConfirmPassword = findViewById(R.id.et_confirm_password);
				// Passwords are trimmed but the code is not, so " 12345 " becomes "12345" and
				// fails the six-character rule.
				String passwordEt = etPassword.getText().toString().trim();
				String confirmPassword = etConfirmPassword.getText().toString().trim();
				String checkCode = etVerificationCode.getText().toString();
				// 输入是否有效
				if (validateInputs(passwordEt, confirmPassword, checkCode)) {
					showProgress("正在保存数据");
					AccountManager accountManager = new AccountManager(getCommonParams());
					accountManager.setOnResetPasswordListener(this);
					// The password is encoded by DensityUtils.encodePassword before sending. The
					// progress shown above stays until onResetSuccess or onResetFailure dismisses
					// it.
					accountManager.resetPassword(DensityUtils.encodePassword(passwordEt), checkCode);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
		EditText etPassword = findViewById(R.id.et_newpassword);
		// The two password fields report clicks here too, but onClick has no case for them and
		// ignores them.
		etPassword.setOnClickListener(this);
		etPassword.requestFocus();
		EditText etConfirmPassword = findViewById(R.id.et_confirm_password);
		etConfirmPassword.setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		checkCodeButton = findViewById(R.id.bt_check_code);
		checkCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
