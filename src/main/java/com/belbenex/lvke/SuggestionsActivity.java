/*
 * Feedback screen: the publish button sends the trimmed text of the edit field through
 * ReportRequest, with extra params built from currentUser. A single nested listener handles the
 * back and publish clicks and also receives the request's success and error callbacks.
 */
package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belbenex.lvke.utils.RequestUtils;

import app.net.api.ReportRequest;

public class SuggestionsActivity extends BaseActivity {
	Button publishButton;
	ImageButton backButton;
	EditText contentEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_activity);
		backButton = findViewById(R.id.ib_back);
		publishButton = findViewById(R.id.bt_publish);
		contentEdit = findViewById(R.id.et_advice_content);
		backButton.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View.OnClickListener clickListener = new SuggestionsClickListener(this);

	/** 返回；发表：意见（caseType 2）经 bug_report_v2 提交，内容为空时提示 */
	private static final class SuggestionsClickListener implements View.OnClickListener, ReportRequest.BugReportListener {
		private final SuggestionsActivity activity;

		SuggestionsClickListener(SuggestionsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Every other clicked view is treated as the publish button.
			if (v.getId() == R.id.ib_back) {
				activity.onBackPressed();
				return;
			}
			String content = activity.contentEdit.getText().toString().trim();
			// Input made only of whitespace counts as empty after trim().
			if ("".equals(content)) {
				activity.showShortToast("请输入您的意见或建议");
				return;
			}
			// Publish stays disabled while the request runs; the error callback re-enables it, and
			// success finishes the activity.
			activity.publishButton.setEnabled(false);
			ReportRequest request = new ReportRequest();
			request.setExtraParams(RequestUtils.buildRequestParams(activity, activity.currentUser));
			request.setBugReportListener(this);
			request.submitBugReport(2, content, "");
		}

		@Override
		public void onBugReported(int caseId) {
			activity.showShortToast("感谢您的意见");
			activity.finish();
		}

		@Override
		public void onBugReportError(int httpCode, String errorMsg) {
			activity.publishButton.setEnabled(true);
			activity.showShortToast(errorMsg);
		}
	}
}
