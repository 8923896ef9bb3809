/*
 * Shows the footprint FAQ page in a WebView. onCreate sets up the toolbar, enables JavaScript with
 * cache-first loading, ties a progress bar to page loading and loads the URL from buildHelpUrl.
 * That URL carries a method name, the common request params, a signature over those and a
 * timestamp, joined as a query string onto the diary API address.
 */
package com.belbenex.lvke.activity.travel;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.SignUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FootprintHelpActivity extends BaseActivity {

    private ProgressBar progressBar;

    /**
     * The signature is computed over method_name plus the common params only; sign and timestamp
     * are put in afterwards, so neither is part of the signed map.
     */
    private String buildHelpUrl() {
        HashMap<String, String> map = new HashMap<>();

        map.put("method_name", "faq_footprint");

        // putAll runs after method_name is set, so a common param with that same key would replace
        // it.
        Map<String, String> params = getCommonParams();
        map.putAll(params);

        String signature = SignUtils.sign("YOUR_SIGN_KEY", map);
        map.put("sign", signature);
        long time = DensityUtils.currentTimestamp();
        map.put("timestamp", "" + time);

        String url = AppConfig.diaryApiUrl + "?" + buildQueryString(map);
        url = url.trim();

        return url;
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * HashMap iteration order is unspecified, so parameter order in the result is not fixed. A
     * null value gives "key=". Values are URL-encoded. No "&" follows the last pair, and an empty
     * map gives "".
     */
    public static String buildQueryString(HashMap<String, String> params) {
        StringBuilder queryStr = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            // Keys are appended as they are, without encoding; a null key, which HashMap allows,
            // makes toString throw a NullPointerException.
            queryStr.append(next.getKey().toString());
            queryStr.append("=");

            String val = "";
            if (next.getValue() != null) {
                val = next.getValue().toString();
            }
            queryStr.append(Uri.encode(val));

            queryStr.append(it.hasNext() ? "&" : "");
        }
        return queryStr.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_footprint_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        WebView webView = findViewById(R.id.webView_help);
        progressBar = findViewById(R.id.pb_loading);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Serves cached content even when it has expired, and goes to the network only when no
        // cached copy exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible and shows progress until loading reaches 100, then it is
                // hidden; a later load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        String helpUrl = buildHelpUrl();
        webView.loadUrl(helpUrl);
    }
}
