/*
 * Shows an about screen with the app version and closes it on the back button; onCreate sets the
 * layout, fills the version text and attaches a click listener.
 */
package com.belbenex.lvke.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.base.BaseActivity;

import com.belbenex.lvke.R;

public class AboutMeActivity extends BaseActivity {
	private ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the findViewById lookups below return null.
		setContentView(R.layout.about_me);
		
		backButton = findViewById(R.id.ib_back);
		TextView versionName = findViewById(R.id.tv_version_name);
		// Shows "版本号 : " followed by this app's version name, read by BaseActivity.onCreate.
		versionName.setText("版本号 : " + getAppVersionName());
		backButton.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * 返回按钮：关闭页面
	 */
	private static class BackClickListener implements View.OnClickListener {
		/**
		 * A static nested class has no hidden outer reference, so this field is its only link to
		 * the screen.
		 */
		private final AboutMeActivity activity;

		BackClickListener(AboutMeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
