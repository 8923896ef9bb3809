/*
 * Shows an empty plain View as its content and does nothing else.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class TransitionalActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = new View(this);
		setContentView(contentView);
	}
}
