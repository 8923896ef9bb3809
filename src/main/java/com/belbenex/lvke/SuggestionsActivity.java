package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Feedback form with a text field and back and publish buttons.
 */
public class SuggestionsActivity extends BaseActivity {
	Button publishButton;
	ImageButton backButton;
	EditText contentEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_activity);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		publishButton = (Button) findViewById(R.id.bt_publish);
		contentEdit = (EditText) findViewById(R.id.et_advice_content);
		// Back and publish go to the same listener instance, which was created with this activity.
		backButton.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View.OnClickListener clickListener = new SuggestionsClickListener(this);
}
