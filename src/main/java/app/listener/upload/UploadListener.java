package app.listener.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

/**
 * Video upload callbacks: the upload token received or failed, the file's progress, the file
 * uploaded or failed, then the server's commit confirmed (onVideoCommitted) or failed.
 */
public interface UploadListener {
    void onUploadFailed(int errCode, String errMsg);
    /**
     * Carries the upload credentials and the bucket needed to start the upload.
     */
    void onTokenReceived(String accessKeyId, String accessKeySecret, String expiration, String securityToken, String bucket, String serialNum);
    void onVideoCommitted();
    void onTokenFailed(int code, String msg);
    void onFileUploaded();
    void onUploadProgress(int progress);
    void onFileUploadFailed(UploadFileInfo info, String code, String message);
}
