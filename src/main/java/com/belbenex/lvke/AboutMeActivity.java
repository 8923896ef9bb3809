package com.belbenex.lvke;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbenex.lvke.util.AppUtil;

public class AboutMeActivity extends BaseActivity {
	private ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		TextView versionName = (TextView) findViewById(R.id.tv_version_name);
		// Shows "版本号 : " followed by whatever AppUtil returns as this app's version name.
		versionName.setText("版本号 : " + AppUtil.getVersionName(getApplicationContext()));
		backButton.setOnClickListener(new BackClickListener(this));
	}
}
