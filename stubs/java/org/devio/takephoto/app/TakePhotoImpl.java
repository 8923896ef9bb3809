// Stand-in for TakePhoto's TakePhotoImpl. Picks through the system picker (ACTION_GET_CONTENT),
// copies each picture into the app's cache, crops in process (centre crop to the aspect, scaled to
// the output size, written to outPutUri or a cache file) and compresses to the Luban bounds
// (size in pixels, then JPEG quality until under maxSize). The work runs off the main thread and
// the listener is called on the main thread.
package org.devio.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {

    public static final int REQUEST_PICK_MULTIPLE = 1001;
    public static final int REQUEST_PICK_CROP = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private TakePhotoOptions takePhotoOptions;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private int limit;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("takephoto_showCompressDialog");
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto_options");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_cropOptions");
        outPutUri = savedInstanceState.getParcelable("takephoto_outPutUri");
        limit = savedInstanceState.getInt("takephoto_limit");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takephoto_compressConfig", compressConfig);
        outState.putBoolean("takephoto_showCompressDialog", showCompressDialog);
        outState.putSerializable("takephoto_options", takePhotoOptions);
        outState.putSerializable("takephoto_cropOptions", cropOptions);
        outState.putParcelable("takephoto_outPutUri", outPutUri);
        outState.putInt("takephoto_limit", limit);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        this.cropOptions = null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The library opens its own album screen, which caps the count at limit. Here the system
        // picker may return more, and onActivityResult trims the extra items.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_MULTIPLE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.limit = 1;
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_MULTIPLE && requestCode != REQUEST_PICK_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        // 多选超出上限时只取前 limit 张
        while (limit > 0 && uris.size() > limit) {
            uris.remove(uris.size() - 1);
        }
        if (uris.isEmpty()) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "没有获取到图片");
            return;
        }
        final boolean crop = requestCode == REQUEST_PICK_CROP && cropOptions != null;
        final ProgressDialog dialog;
        if (compressConfig != null && showCompressDialog) {
            dialog = ProgressDialog.show(activity, null, "正在压缩照片...", true, false);
        } else {
            dialog = null;
        }
        new Thread(() -> {
            ArrayList<TImage> images = new ArrayList<>();
            String error = null;
            try {
                for (int i = 0; i < uris.size(); i++) {
                    File copy = copyToCache(uris.get(i), i);
                    TImage image = new TImage(crop ? cropTo(copy) : copy.getAbsolutePath());
                    if (compressConfig != null && compressConfig.getLubanOptions() != null) {
                        compress(image);
                    }
                    images.add(image);
                }
            } catch (IOException | RuntimeException e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final TResult result = new TResult(images);
            final String failure = error;
            mainHandler.post(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (failure == null) {
                    listener.takeSuccess(result);
                } else {
                    listener.takeFail(result, failure);
                }
            });
        }).start();
    }

    private File workDir(String name) {
        File dir = new File(activity.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** 把选中的内容原样复制到缓存（保留 EXIF） */
    private File copyToCache(Uri uri, int index) throws IOException {
        String type = activity.getContentResolver().getType(uri);
        String ext = type != null && type.endsWith("png") ? ".png" : ".jpg";
        File file = new File(workDir("takephoto"), "IMG_" + System.currentTimeMillis() + "_" + index + ext);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("无法读取图片: " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private int exifRotation(String path) {
        if (takePhotoOptions == null || !takePhotoOptions.isCorrectImage()) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 解码，长边不超过 maxSide（0 表示不限），按 EXIF 摆正 */
    private Bitmap decode(String path, int maxSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("不是图片: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxSide > 0) {
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + path);
        }
        int rotation = exifRotation(path);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** 居中裁成 aspectX:aspectY，缩放到 outputX x outputY，写到 outPutUri 或缓存文件，返回路径 */
    private String cropTo(File source) throws IOException {
        int outX = cropOptions.getOutputX();
        int outY = cropOptions.getOutputY();
        Bitmap bitmap = decode(source.getAbsolutePath(), Math.max(outX, outY) * 2);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = cropOptions.getAspectX() > 0 ? cropOptions.getAspectX() : outX;
        int aspectY = cropOptions.getAspectY() > 0 ? cropOptions.getAspectY() : outY;
        int cropW = width;
        int cropH = height;
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropW = height * aspectX / aspectY;
            } else {
                cropH = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
        if (outX > 0 && outY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }

        Uri target = outPutUri;
        File file;
        if (target == null) {
            file = new File(workDir("takephoto_crop"), "CROP_" + System.currentTimeMillis() + ".jpg");
            target = Uri.fromFile(file);
        } else if ("file".equals(target.getScheme())) {
            file = new File(target.getPath());
            file.getParentFile().mkdirs();
        } else {
            file = null;
        }
        try (OutputStream out = file != null ? new FileOutputStream(file)
                : activity.getContentResolver().openOutputStream(target)) {
            if (out == null) {
                throw new IOException("无法写入裁剪结果: " + target);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file != null ? file.getAbsolutePath() : target.toString();
    }

    /** 压缩到 Luban 限制；原图已在限制内则压缩路径就是原图 */
    private void compress(TImage image) throws IOException {
        LubanOptions luban = compressConfig.getLubanOptions();
        String path = image.getOriginalPath();
        File raw = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        int maxLong = Math.max(luban.getMaxWidth(), luban.getMaxHeight());
        int maxShort = Math.min(luban.getMaxWidth(), luban.getMaxHeight());
        boolean fitsPixels = maxLong <= 0 || (longSide <= maxLong && shortSide <= maxShort);
        boolean fitsBytes = luban.getMaxSize() <= 0 || raw.length() <= luban.getMaxSize();
        if (fitsPixels && fitsBytes && exifRotation(path) == 0) {
            image.setCompressPath(path);
            return;
        }

        Bitmap bitmap = decode(path, maxLong);
        if (maxLong > 0) {
            float scale = Math.min(1f, Math.min(maxLong / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()),
                    maxShort / (float) Math.min(bitmap.getWidth(), bitmap.getHeight())));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (luban.getMaxSize() > 0 && bytes.size() > luban.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = new File(workDir("takephoto_compress"), "COMPRESS_" + raw.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        image.setCompressPath(out.getAbsolutePath());
        if (!compressConfig.isEnableReserveRaw() && raw.getParentFile().equals(workDir("takephoto"))) {
            raw.delete();
        }
    }
}
