/*
 * Shows one image from the "avatar" extra full screen in a zoomable PhotoView that can be dragged
 * away, and can save that image to storage. A save first checks write-storage permission, then a
 * background task downloads the image through Glide and copies its bytes into a folder named after
 * the app on external storage. Progress returns through the LoadCallback methods here, which post
 * status text to tv_message on the UI thread. savePath is shared between threads: the background
 * task writes the saved file's path into it before calling onLoadSuccess, which passes it to the
 * media scanner.
 */
package com.belbenex.lvke.activity.note;

import android.Manifest;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.AsyncLoadTask;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.LoadCallback;
import com.belbenex.lvke.view.DragHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener, LoadCallback {
    private DragHelper dragHelper;
    private boolean transition;
    private String imageUrl;
    private String savePath = null;
    /**
     * Sent with the permission request when the save button is tapped without storage permission.
     */
    private static final int PERMISSION_REQUEST_CODE_DOWNLOAD = 100;

    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null when the file cannot be
     * opened or read.
     */
    private byte[] readFileBytes(String path) {
        byte[] bufBytes = null;
        try {
            File file = new File(path);
            FileInputStream input = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] buf = new byte[1000];
            int len;
            while ((len = input.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            input.close();
            bos.close();
            bufBytes = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bufBytes;
    }

    /**
     * 是否有存储权限
     */
    private boolean hasStoragePermission() {
        return PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void onLoadFailed() {
        // The callbacks run on the background save thread, so each UI update is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_message = findViewById(R.id.tv_message);
                tv_message.setText("图片保存失败");
            }
        });
    }

    @Override
    public void onLoadStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_message = findViewById(R.id.tv_message);
                tv_message.setText("图片正在保存中");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drag helper sees every touch first, and a touch it consumes never reaches the views.
        // dragHelper is built in onCreate, which runs before any touch.
        if (dragHelper.handleTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLoadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_message = findViewById(R.id.tv_message);
                // The media scan runs only after the success text is set, and it uses savePath,
                // which the save task has already set to the full file path.
                tv_message.setText("图片保存成功");
                //通知相册更新
                MediaScannerConnection.scanFile(
                        ZoomImageActivity.this,
                        new String[]{savePath},
                        null,
                        null
                );
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling, with its shared-element return, is used only when the caller
        // asked for a transition and the device runs Lollipop or later. Otherwise the activity
        // finishes with a fade.
        if (transition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        // isFastClick drops taps that come too close together, so a double tap cannot start two
        // saves or close twice.
        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.iv_zoom_pic:
            case R.id.rl_zoom:
                onBackPressed();
                break;
            case R.id.bt_save_pic:
                // The save starts only when getDisplayHeight does not return -1.
                if (DensityUtils.getDisplayHeight(getApplicationContext()) != -1) {
                    requestSavePicture();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_zoom_pic);

        imageUrl = getIntent().getStringExtra("avatar");
        transition = getIntent().getBooleanExtra("TRANSITION", false);

        RelativeLayout relativeLayout = findViewById(R.id.rl_zoom);
        PhotoView photoView = findViewById(R.id.iv_zoom_pic);
        Button btn = findViewById(R.id.bt_save_pic);

        //设置按钮是否显示
        int showSaveBtn = getIntent().getIntExtra("show_save_btn", 1);
        if (showSaveBtn == 2) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        // dontAnimate loads the image without Glide's crossfade.
        GlideHelper.getRequestManager(this).load(imageUrl).dontAnimate().into(photoView);

        relativeLayout.setOnClickListener(this);
        btn.setOnClickListener(this);
        photoView.setOnClickListener(this);

        dragHelper = new DragHelper(this);
        // The image and its background are attached so a drag can dismiss the screen; only a
        // dismissal toward the top closes it.
        dragHelper.setDismissEnabled(true);
        dragHelper.attach(relativeLayout, photoView);
        dragHelper.setListener(new DragHelper.DragListener() {
            @Override
            public boolean isDragDisabled() {
                return false;
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {

            }

            @Override
            public void onDismiss(boolean toTop) {
                if (toTop) {
                    onBackPressed();
                }
            }

            @Override
            public void onScale(float scale) {
            }
        });
    }


    // 保存图片
    public void savePicture(final Context context, final String url, final LoadCallback callback) {
        // Glide's submit().get() blocks until the download ends, which is why the work runs on the
        // pool thread. Every failure, in the download or the copy, ends in onLoadFailed.
        AsyncLoadTask<Void, Integer, File> task = new AsyncLoadTask<Void, Integer, File>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Called without a null check, unlike the later callback calls, so callback must
                // not be null here.
                callback.onLoadStart();
            }

            @Override
            protected File doInBackground(Void... params) {
                try {
                    // The downloaded file's bytes are then copied into the app's folder.
                    File picFile = Glide.with(context).downloadOnly().load(url).submit().get();

                    byte[] buffer = null;
                    buffer = readFileBytes(picFile.getPath());
                    FileOutputStream fos = null;
                    // A millisecond timestamp makes each saved file's name different from earlier
                    // ones.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        // savePath first holds the folder, so the folder can be created, and is
                        // then replaced with the full image path, the one onLoadSuccess scans.
                        savePath = sd + "/" + getResources().getString(R.string.app_name);
                        File dir = new File(savePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String imgPath = savePath + "/" + fileName;
                        savePath = imgPath;
                        fos = new FileOutputStream(imgPath);

                        fos.write(buffer);
                        if (callback != null) {
                            callback.onLoadSuccess();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                // The result is never used; all outcomes are reported through the callback.
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        };
        task.executeOnThreadPool(new Void[0]);
    }


    //在Activity中清空Glide缓存
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide's memory cache is cleared on destroy and on every pause, so a full-size image is
        // not kept in memory after leaving the screen.
        GlideHelper.getGlide(this).clearMemory();
    }

    //在Activity中清空Glide缓存
    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }


    public void requestSavePicture() {
        // With permission, the save starts at once. Without it, this branch only shows the
        // permission request with its rationale and does not start a save.
        if (hasStoragePermission()) {
            savePicture(getApplicationContext(), imageUrl, this);
        } else {
            // 通过PermissionRequest2显示提示对话框
            PermissionRequest2.PermissionRequestBuilder builder = new PermissionRequest2.PermissionRequestBuilder(
                    this, PERMISSION_REQUEST_CODE_DOWNLOAD,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.setRationale("“旅刻APP”下载游记图片，需要使用相关权限");
            builder.setPositiveButtonText(getString(R.string.text_agree));
            builder.setNegativeButtonText(getString(R.string.text_reject));
            PermissionHelper.requestPermissions(builder.build());
        }
    }

}
