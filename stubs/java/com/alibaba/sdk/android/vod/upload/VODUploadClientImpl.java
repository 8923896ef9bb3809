// Stand-in for Aliyun VOD upload's VODUploadClientImpl. start() uploads the queued files one by
// one, each as a single HTTP PUT of its bytes to the OSS address built from endpoint, bucket and
// object (path style for an IP or localhost endpoint, bucket.host otherwise), signed with the STS
// credentials (OSS header signature plus x-oss-security-token). The body is written in partSize
// pieces, each reported as progress; a network error is retried twice. Callbacks run on the main
// thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VODUploadClientImpl implements VODUploadClient {

    private static final int MAX_RETRY = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private long partSize = 1024 * 1024;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expireTime;
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
                     VODUploadCallback callback) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
        this.callback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, String endpoint, String bucket, String object) {
        files.add(new UploadFileInfo(filePath, endpoint, bucket, object));
    }

    @Override
    public void start() {
        final List<UploadFileInfo> queue;
        synchronized (this) {
            queue = new ArrayList<>(files);
            files.clear();
        }
        new Thread(() -> {
            for (UploadFileInfo info : queue) {
                // Unlike the SDK, which pauses on an expired token until resumeWithToken supplies
                // a new one, this stub reports onUploadTokenExpired once and drops every file
                // still queued; expiry is checked only before each file starts.
                if (isExpired()) {
                    mainHandler.post(() -> callback.onUploadTokenExpired());
                    return;
                }
                upload(info);
            }
        }).start();
    }

    private boolean isExpired() {
        if (expireTime == null || expireTime.isEmpty()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expireTime).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private void upload(final UploadFileInfo info) {
        mainHandler.post(() -> callback.onUploadStarted(info));
        for (int attempt = 0; ; attempt++) {
            try {
                final int status = put(info);
                if (attempt > 0) {
                    mainHandler.post(() -> callback.onUploadRetryResume());
                }
                if (status / 100 == 2) {
                    mainHandler.post(() -> callback.onUploadSucceed(info));
                }
                return;
            } catch (final IOException e) {
                final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                if (attempt >= MAX_RETRY) {
                    mainHandler.post(() -> callback.onUploadFailed(info, "UploadNetworkError", message));
                    return;
                }
                mainHandler.post(() -> callback.onUploadRetry("UploadNetworkError", message));
            }
        }
    }

    /** PUT 文件内容；非 2xx 时报 onUploadFailed，返回 HTTP 状态码 */
    private int put(final UploadFileInfo info) throws IOException {
        File file = new File(info.getFilePath());
        final long total = file.length();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());

        HttpURLConnection connection = (HttpURLConnection) new URL(objectUrl(info)).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Date", date);
        if (securityToken != null && !securityToken.isEmpty()) {
            connection.setRequestProperty("x-oss-security-token", securityToken);
        }
        connection.setRequestProperty("Authorization", "OSS " + accessKeyId + ":" + sign(info, contentType, date));

        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            // The SDK uploads in parts of partSize, but here partSize only sizes the write buffer,
            // clamped to 8 KB through 4 MB. With the default 1 MB, progress comes after each read
            // of up to 1 MB, and a partSize of 100 gives an 8192-byte buffer.
            byte[] buffer = new byte[(int) Math.max(8192, Math.min(partSize, 4 * 1024 * 1024))];
            long sent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sent += n;
                final long uploaded = sent;
                mainHandler.post(() -> callback.onUploadProgress(info, uploaded, total));
            }
        }
        final int status = connection.getResponseCode();
        if (status / 100 != 2) {
            String body = readAll(connection.getErrorStream());
            final String code = xmlValue(body, "Code", String.valueOf(status));
            final String message = xmlValue(body, "Message", connection.getResponseMessage());
            mainHandler.post(() -> callback.onUploadFailed(info, code, message));
        }
        connection.disconnect();
        return status;
    }

    private static String objectUrl(UploadFileInfo info) {
        String endpoint = info.getEndpoint();
        if (!endpoint.contains("://")) {
            endpoint = "https://" + endpoint;
        }
        Uri uri = Uri.parse(endpoint);
        String host = uri.getHost();
        String authority = uri.getEncodedAuthority();
        String object = Uri.encode(info.getObject(), "/");
        boolean pathStyle = "localhost".equals(host) || host.matches("[0-9.]+") || host.contains(":");
        if (pathStyle) {
            return uri.getScheme() + "://" + authority + "/" + info.getBucket() + "/" + object;
        }
        return uri.getScheme() + "://" + info.getBucket() + "." + authority + "/" + object;
    }

    private String sign(UploadFileInfo info, String contentType, String date) throws IOException {
        StringBuilder canonical = new StringBuilder();
        canonical.append("PUT\n\n").append(contentType).append('\n').append(date).append('\n');
        if (securityToken != null && !securityToken.isEmpty()) {
            canonical.append("x-oss-security-token:").append(securityToken).append('\n');
        }
        canonical.append('/').append(info.getBucket()).append('/').append(info.getObject());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(accessKeySecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static String xmlValue(String xml, String tag, String fallback) {
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : fallback;
    }
}
