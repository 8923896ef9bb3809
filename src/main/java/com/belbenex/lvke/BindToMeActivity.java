package com.belbenex.lvke;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.util.DialogUtil;

/**
 * Binds the account passed in the "ub" extra to a username and password entered here.
 */
public class BindToMeActivity extends BaseActivity {

	UserBean user;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText password2Edit;

	Dialog progressDialog;

	private Button bindButton;

	private View.OnClickListener clickListener;

	/**
	 * The inputs start as empty strings, not null.
	 */
	String inputUsername = "";
	String inputPassword = "";
	String inputPassword2 = "";

	public BindToMeActivity() {
		// Created in the constructor because the listener needs this activity.
		this.clickListener = new BindClickListener(this);
	}

	static void bind(BindToMeActivity activity) {
		// The dialog is kept in a field rather than passed to the task.
		activity.progressDialog = DialogUtil.createProgressDialog(activity, "正在绑定");
		new BindTask(activity).start(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_to_me);

		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		password2Edit = (EditText) findViewById(R.id.et_password2);

		bindButton = (Button) findViewById(R.id.bt_bind);

		user = (UserBean) getIntent().getParcelableExtra("ub");

		bindButton.setOnClickListener(clickListener);
	}
}
