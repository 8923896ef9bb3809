/*
 * Shows a web page in a WebView with zoom controls and overview scaling, plus a progress bar that
 * follows page loading. Back, from either the system key or the screen's back button, first steps
 * through the WebView history and closes the screen only when there is no history left.
 */
package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class OfficialActivitiesActivity extends BaseActivity {
	private WebView webView;
	ProgressBar progressBar;

	@Override
	public void onBackPressed() {
		// The web history is walked back first; the activity finishes only when nothing is left to
		// go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			webView.freeMemory();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_activities);

		ImageButton returnButton = findViewById(R.id.ib_back);
		webView = findViewById(R.id.wb_oa_content);
		progressBar = findViewById(R.id.pb);

		returnButton.setOnClickListener(new OfficialActivitiesBackListener(this));

		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());

		webView.setWebChromeClient(new OfficialActivitiesChromeClient(this));

		webView.loadUrl("http://www.travel-site.example/home.php?mod=space&do=travel_action");
	}

	private static final class OfficialActivitiesBackListener implements View.OnClickListener {
		private final OfficialActivitiesActivity activity;

		OfficialActivitiesBackListener(OfficialActivitiesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onBackPressed();
		}
	}

	/** 页面加载进度驱动 progressBar，加载完隐藏 */
	private static final class OfficialActivitiesChromeClient extends WebChromeClient {
		private final OfficialActivitiesActivity activity;

		OfficialActivitiesChromeClient(OfficialActivitiesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressBar.setProgress(newProgress);
			// The bar is visible below 100 percent and hidden at 100, so it shows again when a
			// later load reports less than 100.
			activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}
}
