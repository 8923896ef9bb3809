/*
 * Uploads a local video file in three network steps: it asks the app API for a storage token and
 * temporary credentials, uploads the file with the VOD upload client, then posts a commit request
 * to the same API. The caller sets fields on VideoUploader and calls start, which hands them to a
 * TokenFetcher. When the token reply succeeds, the fetcher calls the static uploadFile, whose
 * success callback calls commitVideo, which runs a VideoCommitter. Each step passes its values on
 * as arguments, and each result goes to the one UploadListener: token received or failed,
 * progress, file uploaded or failed, and video committed or upload failed.
 */
package app.core.base.video.upload;

import android.content.Context;
import android.util.Log;

import app.http.request.HttpRequest;
import app.http.callback.StringResponseListener;
import app.listener.upload.UploadListener;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploader {

    /**
     * Merged into both the token request and the commit request after the base keys, so a key here
     * with the same name replaces the base value.
     */
    private HashMap<String, String> extraParams;
    /**
     * objectId is sent as "oid" on commit, and an empty string is sent when it is null. filePath
     * is the local file to upload.
     */
    private String objectId, filePath;
    private Context context;
    private UploadListener uploadListener;

    public VideoUploader(Context context) {
        this.context = context;
    }

    /**
     * serialNum is the remote file name built in uploadFile, the server serial plus a dot and an
     * extension. Content is sent empty and both coordinates as "0.0", because 0.0 + "" gives
     * "0.0".
     */
    private static void commitVideo(String objectId, String serialNum, HashMap<String, String> extraParams, UploadListener listener) {
        HashMap<String, String> commitParams = new HashMap<>();
        commitParams.put("method_name", "commit_video");
        commitParams.put("oid", objectId == null ? "" : objectId);
        commitParams.put("file_name", serialNum);

        commitParams.put("content", "");
        commitParams.put("longitude", 0.0 + "");
        commitParams.put("latitude", 0.0 + "");

        // Added after the defaults, so the caller can override oid, content, longitude, latitude
        // or even method_name.
        if (extraParams != null)
            commitParams.putAll(extraParams);

        new VideoCommitter(commitParams, listener).execute();
    }

    /**
     * filePath is the only field checked here; when it is null the method logs and returns, and
     * the listener gets no callback.
     */
    private void startUpload() {
        if (filePath == null) {
            Log.e("Upload Video", "参数不完整");
            return;
        }

        // The fetcher gets the field values as they are now, so setter calls made after start do
        // not change an upload already under way.
        TokenFetcher tokenFetcher = new TokenFetcher(context);
        tokenFetcher.setExtraParams(extraParams);
        tokenFetcher.setFilePath(filePath);
        tokenFetcher.setOnUploadVideoListener(uploadListener);
        tokenFetcher.setObjectId(objectId);

        tokenFetcher.fetchToken();
    }

    /**
     * Called from the token response callback with the credentials and the serial number the
     * server returned, plus the values the fetcher carried.
     */
    @SuppressWarnings("deprecation")
    private static void uploadFile(String ak, String sk, final String expiration, String sts,
                                   final String bucket, String serialNum, final String filePath, String objectId,
                                   Context context, HashMap<String, String> extraParams, UploadListener uploadListener) {
        String _format = filePath.substring(filePath.lastIndexOf(".") + 1);
        _format = !"".equals(_format) ? "mp4" : _format;

        final String remoteFileName = serialNum + "." + _format;

        // Each upload creates its own client, so no upload state is shared between calls.
        final VODUploadClient uploader = new VODUploadClientImpl(context);

        // 一些配置
        uploader.setPartSize(1024 * 1024 * 1);

        uploader.init(ak, sk, sts, expiration, new VODUploadCallback() {
            @Override
            public void onUploadStarted(UploadFileInfo info) {
                Log.i("Upload Video", "视频文件上传started" + info.getObject());
            }

            // Uses the objectId and extraParams captured when the token was fetched, so the commit
            // matches the uploaded file.
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                Log.i("Upload Video", "视频文件上传成功");
                // The listener's onFileUploaded runs first, then the commit request is sent.
                uploadListener.onFileUploaded();

                // 向服务端提交上传完成确认
                commitVideo(objectId, remoteFileName, extraParams, uploadListener);
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code,
                                       String message) {
                // 上传失败
                uploadListener.onFileUploadFailed(info, code, message);
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize,
                                         long totalSize) {
                if (totalSize <= 0) {
                    // avoid dividing by zero
                    return;
                }
                // Integer division truncates; for example, 512 bytes of 2048 gives 51200 / 2048 =
                // 25 percent. The long product cannot overflow for real file sizes.
                int percent = (int) (uploadedSize * 100 / totalSize);
                // 更新上传进度条
                uploadListener.onUploadProgress(percent);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                // 上传重试
                Log.i("Upload Video", "retry" + code);
            }

            @Override
            public void onUploadRetryResume() {
                // 上传重试成功
                Log.i("Upload Video", "ressume......................................");
            }

            @Override
            public void onUploadTokenExpired() {
            }
        });

        // start upload
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // addFile and start run on a new thread rather than the caller's thread. The
                    // object key is "vod/" plus the remote file name, stored in the configured
                    // endpoint and the bucket from the token reply.
                    uploader.addFile(filePath, AppConfig.ossEndpoint, bucket, "vod/" + remoteFileName); // 添加到本地上传任务
                    uploader.start();
                } catch (Exception e) {
                    // An exception here is only printed, and the listener receives no callback for
                    // it.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Entry point. Set filePath and the listener before calling; extraParams and objectId are
     * optional.
     */
    public void start() {
        startUpload();
    }

    /**
     * Must be set before start, because every callback in the chain calls the listener directly.
     */
    public void setOnUploadVideoListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /**
     * Holds the Context only through a weak reference. It is read back when the token arrives and
     * is null if the Context has been collected by then.
     */
    private static class TokenFetcher {
        private HashMap<String, String> extraParams;
        private UploadListener listener;
        private WeakReference<Context> contextWeakReference;
        private String objectId, filePath;

        private TokenFetcher(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        private void setExtraParams(HashMap<String, String> extraParams) {
            this.extraParams = extraParams;
        }

        private void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        private void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        private void setOnUploadVideoListener(UploadListener listener) {
            this.listener = listener;
        }

        public void fetchToken() {
            HashMap<String, String> tokenParams = new HashMap<>();
            // extraParams are added after method_name, so a caller key of the same name replaces
            // it.
            tokenParams.put("method_name", "get_video_token");
            if (extraParams != null)
                tokenParams.putAll(extraParams);

            HttpRequest request = App.getInstance().getApiHelper().postRequest();
            request.setUrl(AppConfig.diaryApiUrl);
            request.setParams(tokenParams);
            request.setTag(this);
            request.enqueue(new StringResponseListener() {
                @Override
                public void onError(int statusCode, String msg) {
                    // A transport error reports onUploadFailed rather than onTokenFailed, and it
                    // passes on the status code from the request layer.
                    listener.onUploadFailed(statusCode, "获取上传Token失败，网络错误");
                }

                @Override
                public void onStringSuccess(int statusCode, String body) {
                    // A non-200 status or a null body reports onTokenFailed with code -100.
                    if (statusCode == 200 && body != null) {
                        try {
                            JSONObject object = new JSONObject(body);
                            // optInt returns 0 when "status" is missing, so such a reply takes the
                            // onTokenFailed branch together with the server's msg.
                            int status = object.optInt("status");
                            String msg = object.optString("msg");
                            if (status == 1) {
                                // 获取token成功
                                JSONObject tokenObj = object.getJSONObject("token");

                                String bucket = "", serial_num = "";
                                if (tokenObj != null) {
                                    bucket = tokenObj.optString("bucket");
                                    serial_num = tokenObj.optString("serial_num");
                                }

                                JSONObject stsObj = object.getJSONObject("sts");
                                if (stsObj != null) {
                                    String ak = stsObj.optString("AccessKeyId");
                                    String sk = stsObj.optString("AccessKeySecret");
                                    String expiration = stsObj.optString("Expiration");
                                    String sts = stsObj.optString("SecurityToken");

                                    // The listener sees the credentials before the upload starts,
                                    // and uploadFile is then given the same values.
                                    listener.onTokenReceived(ak, sk, expiration, sts, bucket, serial_num);

                                    // 上传本地视频文件
                                    Context context = contextWeakReference.get();
                                    uploadFile(ak, sk, expiration, sts, bucket, serial_num, filePath, objectId, context, extraParams, listener);
                                }
                            } else {
                                listener.onTokenFailed(status, msg);
                            }
                        } catch (JSONException e) {
                            // 重试
                            listener.onTokenFailed(-100, "获取上传Token失败，内部错误");
                            e.printStackTrace();
                        }
                    } else {
                        // 重试
                        listener.onTokenFailed(-100, "获取上传Token失败，网络错误");
                    }
                }
            });
        }
    }

    /**
     * Sends the commit form built by commitVideo and turns the reply into either onVideoCommitted
     * or onUploadFailed.
     */
    private static class VideoCommitter {
        private HashMap<String, String> params;
        private UploadListener listener;

        private VideoCommitter(HashMap<String, String> params, UploadListener listener) {
            this.params = params;
            this.listener = listener;
        }

        private void execute() {

            String url = AppConfig.diaryApiUrl;
            HttpRequest request = App.getInstance().getApiHelper().postRequest();
            request.setUrl(url);
            request.setParams(params);
            request.setTag(this);
            request.enqueue(new StringResponseListener() {
                @Override
                public void onError(int statusCode, String msg) {
                    // A transport error passes the request layer's status code on unchanged.
                    listener.onUploadFailed(statusCode, "网络连接有误");
                }

                @Override
                public void onStringSuccess(int statusCode, String body) {
                    // Stays at -100 when the body is null, the HTTP status is not 200, or the JSON
                    // cannot be parsed, and each of these cases ends in onUploadFailed.
                    int status = -100;
                    String msg = "";

                    // When the JSON parses but has no status, optInt gives 0, and the server's msg
                    // is passed to onUploadFailed with code 0.
                    if (body != null && statusCode == 200) {
                        try {
                            JSONObject object = new JSONObject(body);
                            status = object.optInt("status");
                            msg = object.optString("msg");
                        } catch (JSONException e) {
                            msg = "视频确认失败，程序错误";
                            e.printStackTrace();
                        }
                    } else {
                        msg = "视频确认失败，网络错误";
                    }

                    // Only status 1 from the server counts as a confirmed commit. The listener is
                    // told through onVideoCommitted.
                    if (status == 1) {
                        // 上传视频并提交成功
                        listener.onVideoCommitted();
                    } else {
                        // 上传视频提交失败
                        listener.onUploadFailed(status, msg);
                    }
                }
            });
        }
    }
}
