/*
 * Login screen that collects a username and password and wires third-party login through a Weibo
 * login button and a WeChat API handle. One LoginClickListener serves all four clickable views. A
 * LoginReceiver is registered in onCreate for the login broadcast action and stays registered
 * until onDestroy. Results that come back to onActivityResult either refill the two fields or are
 * handed on to the Weibo button.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belbenex.lvke.receiver.Actions;
import com.belbenex.lvke.util.AppConfig;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.widget.Constants;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {
	
	EditText usernameEdit;
	EditText passwordEdit;
	/**
	 * Request code matched in onActivityResult; a RESULT_OK result with this code carries username
	 * and password extras that prefill the fields.
	 */
	static int requestCode = 1;
	private LoginButton weiboLoginButton;
	private LoginReceiver loginReceiver;
	private View.OnClickListener clickListener = new LoginClickListener(this);
	IWXAPI wxApi;

	/** 检查用户名和密码是否已填写，未填写时给出提示 */
	boolean checkInput() {
		// The username is checked first, so an empty username shows only its own toast even when
		// the password is empty too; the result is true only when both trimmed fields are
		// non-empty.
		boolean valid = false;
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (username != null && !username.equals("")) {
			if (password != null && !password.equals("")) {
				valid = true;
			} else {
				showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			}
		} else {
			showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
		}
		return valid;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Every other result is forwarded to the Weibo button so its authorization flow can
		// finish. This includes results with this request code that were not RESULT_OK.
		if(resCode == RESULT_OK && reqCode == requestCode) {
			Bundle bundle = data.getExtras();
			String username = bundle.getString("username");
			String password = bundle.getString("password");
			if(username != null) {
				usernameEdit.setText(username);
			}
			
			if(password != null) {
				passwordEdit.setText(password);
			}
		}else{
			weiboLoginButton.onActivityResult(reqCode, resCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		weiboLoginButton = (LoginButton) findViewById(R.id.bt_login_sina_weibo);
		
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.bt_login).setOnClickListener(clickListener);
		findViewById(R.id.bt_login_weixin).setOnClickListener(clickListener);
		findViewById(R.id.tv_registe).setOnClickListener(clickListener);
		
		// The scope string lists the requested Weibo permissions, separated by commas with no
		// spaces.
		WeiboAuth.AuthInfo weiboAuthInfo = new WeiboAuth.AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboLoginButton.setWeiboAuthInfo(weiboAuthInfo, new WeiboLoginListener(this));
		
		// Registers the app id with the WeChat API so that later WeChat login calls through wxApi
		// can use it.
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true);		
		String reg = "registerApp:" + wxApi.registerApp(AppConfig.WX_APP_ID);		
		
		loginReceiver = new LoginReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter(Actions.ACTION_LOGIN);
		// Must stay paired with the unregisterReceiver call in onDestroy, which relies on
		// loginReceiver having been set here.
		registerReceiver(loginReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

}
