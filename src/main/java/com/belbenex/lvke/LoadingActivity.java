/*
 * Shows the loading layout and starts a LoadingTask with this activity once it is created.
 */
package com.belbenex.lvke;

import android.os.Bundle;

public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		new LoadingTask(this).start();
	}

}
