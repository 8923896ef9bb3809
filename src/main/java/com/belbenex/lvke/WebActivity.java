package com.belbenex.lvke;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbenex.lvke.util.AppConfig;
import com.belbenex.lvke.util.DialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class WebActivity extends BaseActivity {

    IWXAPI wxApi;
    WebView webView;
    private TextView titleView;
    /**
     * Kept as a field because share() puts it into the sent text; it is null when the intent has
     * no "url" extra.
     */
    String url;

    private View.OnClickListener clickListener = new WebClickListener(this);

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // Views
        titleView = (TextView) findViewById(R.id.tv_title);
        ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
        ImageButton shareView = (ImageButton) findViewById(R.id.ib_share);
        webView = (WebView) findViewById(R.id.wv);
        // Starts disabled; the same button goes to ProgressChromeClient a few lines below.
        shareView.setEnabled(false);
        findViewById(R.id.ib_back).setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        // Web_Settings
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached copies are used even when expired, and the network is used only when nothing is
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new ProgressChromeClient(this, pb, shareView));
        webView.loadUrl(url);
        // Terms and privacy pages are not shareable
        if ("《服务条款》".equals(title) || "《隐私政策》".equals(title)) {
            shareView.setVisibility(View.GONE);
        }
        // With a null title the view keeps the text from the layout. The equals checks above
        // already handle null, because the literal is the receiver.
        if (title != null) {
            titleView.setText(title);
        }
        // Built with the app id from AppConfig, then registered under that same id.
        wxApi = WXAPIFactory.createWXAPI(WebActivity.this, AppConfig.WX_APP_ID, true);
        wxApi.registerApp(AppConfig.WX_APP_ID);
    }

    // Lists the apps that accept a shared item and lets the user pick one
    static void showShareDialog(WebActivity activity) {
        Dialog dialog = DialogUtil.createDialog(activity, 0);
        View view = activity.getLayoutInflater().inflate(R.layout.content_view4, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText("分享");
        GridView gridView = (GridView) view.findViewById(R.id.gv);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setType("image/*");
        // One list feeds both the click listener and the adapter, so a grid position points to the
        // same ResolveInfo in each.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 32);
        gridView.setOnItemClickListener(new ShareItemClickListener(activity, list, dialog));
        gridView.setAdapter(new ShareAppAdapter(activity, list));
        dialog.setContentView(view);
    }

    // Saves a snapshot of the page to external storage and sends it along with the page URL
    static void share(WebActivity activity, Intent intent) {
        File storageDir;
        String dir;
        // Only a mounted external storage with a non-null root produces a folder. Otherwise dir
        // stays null and the method ends with a failure toast instead of sending.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && (storageDir = Environment.getExternalStorageDirectory()) != null) {
            File folder = new File(storageDir + "/LvKe");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // For a root of /sdcard this gives /sdcard/LvKe, and the snapshot lands at
            // /sdcard/LvKe/share.jpg. The fixed name means each share overwrites the last file.
            dir = storageDir + "/LvKe";
        } else {
            dir = null;
        }
        if (dir == null) {
            activity.showToast("分享失败");
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "旅行笔记:\n" + activity.url);
            // The bitmap matches the WebView's current size at 4 bytes per pixel, so a 1080 by
            // 1920 view needs about 8.3 MB. A view that is not yet laid out has zero width or
            // height, and createBitmap throws on that.
            Bitmap bitmap = Bitmap.createBitmap(activity.webView.getWidth(), activity.webView.getHeight(), Bitmap.Config.ARGB_8888);
            activity.webView.draw(new Canvas(bitmap));
            try {
                File file = new File(dir + "/share.jpg");
                // Quality 100 is the JPEG maximum. The bitmap is recycled once its pixels are on
                // disk, so it must not be used afterwards.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
                bitmap.recycle();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(intent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
