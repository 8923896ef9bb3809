/*
 * Checks a registration form's username and password in a fixed order and, once they pass, starts
 * a registration task behind a progress dialog. validateInput reads the inputs into the username
 * and password fields and stops at the first failing rule, showing one message for it. Every
 * button on the screen shares one RegisterClickListener.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belbenex.lvke.util.DialogUtils;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	EditText usernameInput;
	EditText passwordInput;
	CheckBox agreeCheckBox;

	/**
	 * Set on every validation attempt. password is only refreshed once the username has passed all
	 * its checks, so it can hold an older value.
	 */
	String username;
	String password;

	private View.OnClickListener clickListener = new RegisterClickListener(this);

	// Validates the form, showing a message for the first problem found
	static boolean validateInput(RegisterActivity activity) {
		boolean valid = false;
		// Trimming first means input made only of spaces counts as empty. Length and pattern
		// checks then see the trimmed text.
		activity.username = activity.usernameInput.getText().toString().trim();
		if (activity.username != null && !activity.username.equals("")) {
			// Counts UTF-16 chars after trimming, so "abc" is rejected while "abcd" goes on to the
			// next check.
			if (activity.username.length() < 4) {
				activity.showMessage("用户名太短");
			} else if (Character.isDigit(activity.username.charAt(0))) {
				activity.showMessage("用户名不能以数字开头");
			} else if (!Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$").matcher(activity.username).find()) {
				activity.showMessage("用户名格式错误");
			} else {
				// The password is read only after the username passes, so the first failing field
				// is the only one reported.
				activity.password = activity.passwordInput.getText().toString().trim();
				if (activity.password != null && !activity.password.equals("")) {
					if (activity.password.length() < 6) {
						activity.showMessage("密码太短");
					} else if (!activity.agreeCheckBox.isChecked()) {
						// Agreement is checked last, so it is only asked for once both fields are
						// valid.
						activity.showHint("请阅读并同意《服务条款》和《隐私政策》");
					} else {
						valid = true;
					}
				} else {
					activity.showMessage("密码不能为空");
				}
			}
		} else {
			activity.showMessage("用户名不能为空");
		}
		// True only on the branch where every check passed. Each false result has shown exactly
		// one message.
		return valid;
	}

	static void register(RegisterActivity activity) {
		Dialog dialog = DialogUtils.createProgressDialog(activity, "正在注册");
		// An empty varargs array, as execute takes Void... parameters.
		new RegisterTask(activity, dialog).execute(new Void[0]);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_password);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);

		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.tv_agreement).setOnClickListener(clickListener);
		findViewById(R.id.tv_privacy_policy).setOnClickListener(clickListener);
		findViewById(R.id.register).setOnClickListener(clickListener);
	}
}
