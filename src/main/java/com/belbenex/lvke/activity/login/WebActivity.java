/*
 * Shows one web page in a WebView, chosen by the "type" intent extra. Four fixed types map to a
 * title and a fixed address, and type "1" uses the title and link extras. Any other type gets an
 * empty title and loads nothing. JavaScript is on, pages come from cache when available, and a
 * progress bar tracks loading.
 */
package com.belbenex.lvke.activity.login;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.belbenex.lvke.R;

public class WebActivity extends BaseActivity {

	private String title;
	private String link;

	private void onBackClicked(View v) {
		finish();
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		String type = getIntent().getStringExtra("type");
		// Without a type no page can be chosen, so the screen closes before any view is set up.
		if (type == null) {
			finish();
			return;
		} else if ("1".equals(type)) {
			title = getIntent().getStringExtra("title");
			link = getIntent().getStringExtra("link");
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		final ProgressBar progressBar = findViewById(R.id.pb);
		WebView webView = findViewById(R.id.wv);
		this.setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式
		// 设置进度条的变化
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again and sets the
				// percentage.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完毕，进度条消失
				} else {
					progressBar.setVisibility(View.VISIBLE);// 开始加载
					progressBar.setProgress(newProgress);// 设置进度
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links inside the page load in this view only when they are http or https.
				// Returning true in every case keeps the WebView from handling other schemes
				// itself.
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		switch (type) {
			case "share_checklist":
				toolbar.setTitle(getResources().getString(R.string.title_info_sharing_checklist));
				webView.loadUrl("https://app-docs.example/policy2.html");
				break;
			case "info_collected":
				toolbar.setTitle(getResources().getString(R.string.title_collected_personal_info));
				webView.loadUrl("https://app-docs.example/policy1.html");
				break;
			case "service_terms":
				toolbar.setTitle("《服务条款》");
				webView.loadUrl("https://app-docs.example/service.html");
				break;
			case "privacy_policy":
				toolbar.setTitle("《隐私政策》");
				webView.loadUrl("https://app-docs.example/policy.html");
				break;
			case "1":
				toolbar.setTitle(title);
				// The link comes from the caller, so only web schemes are loaded; otherwise the
				// page stays blank.
				if (isWebUrl(link)) {
					webView.loadUrl(link);
				}
				break;
			default:
				toolbar.setTitle("");
				break;
		}
	}
}
