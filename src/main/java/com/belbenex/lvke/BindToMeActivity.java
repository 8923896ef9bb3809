/*
 * Binds the account passed in as the parcelable "ub" to a user name and password. The click
 * listener copies and checks the inputs into the input* fields; bind then creates a progress
 * dialog and runs BindTask. BindTask posts bind_account with the encoded password and finishes the
 * screen on success.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.util.DialogUtil;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.HashMap;


public class BindToMeActivity extends BaseActivity {

	UserBean user;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText password2Edit;

	Dialog progressDialog;

	private Button bindButton;

	private View.OnClickListener clickListener;

	/**
	 * Filled by the click listener before bind runs; BindTask reads them from here.
	 */
	String inputUsername = "";
	String inputPassword = "";
	String inputPassword2 = "";

	public BindToMeActivity() {
		this.clickListener = new BindClickListener(this);
	}

	static void bind(BindToMeActivity activity) {
		activity.progressDialog = DialogUtil.createProgressDialog(activity, "正在绑定");
		new BindTask(activity).start(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_to_me);

		usernameEdit = findViewById(R.id.et_username);
		passwordEdit = findViewById(R.id.et_password);
		password2Edit = findViewById(R.id.et_password2);

		bindButton = findViewById(R.id.bt_bind);

		// This account, not currentUser, supplies the request's common parameters.
		user = (UserBean) getIntent().getParcelableExtra("ub");

		bindButton.setOnClickListener(clickListener);
	}

	private static final class BindClickListener implements View.OnClickListener {
		private final BindToMeActivity activity;

		BindClickListener(BindToMeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The user name is trimmed and the passwords are not, so spaces count in a password.
			// An empty confirmation with a non-empty password shows the mismatch toast.
			activity.inputUsername = activity.usernameEdit.getText().toString().trim();
			activity.inputPassword = activity.passwordEdit.getText().toString();
			activity.inputPassword2 = activity.password2Edit.getText().toString();
			if ("".equals(activity.inputUsername) || "".equals(activity.inputPassword)) {
				activity.showShortToast("请输入用户名和密码");
			} else if (!activity.inputPassword.equals(activity.inputPassword2)) {
				activity.showShortToast("两次输入的密码不一致");
			} else {
				bind(activity);
			}
		}
	}

	/** 把 ub 账号绑定到输入的用户名和密码（bind_account），之后可用它们登录该账号 */
	private static final class BindTask {
		private final BindToMeActivity activity;

		BindTask(BindToMeActivity activity) {
			this.activity = activity;
		}

		void start(Void... unused) {
			HashMap<String, String> params = RequestUtils.buildRequestParams(activity, activity.user);
			params.put("method_name", "bind_account");
			params.put("user_name", activity.inputUsername);
			params.put("password", DensityUtils.encodePassword(activity.inputPassword));
			StatusRequest.post(activity, activity.progressDialog, params, new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}
}
