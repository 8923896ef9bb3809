package app.listener.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

/**
 * Upload lifecycle callbacks, from upload info through progress to success, failure or cancel.
 */
public interface UploadListener {
    void onUploadFailed(int errCode, String errMsg);

    /**
     * Carries the upload target addresses and auth string needed to start the upload.
     */
    void onUploadInfo(String fn, String fs, String videoId, String tmpUploadAddress, String tmpImageAddress, String uploadAuth);

    void onUploadCancel();

    void onUploadRetry(int action,String event);

    void onUploadPause();

    void onUploadProgress(int progress);

    void onUploadSuccess(UploadFileInfo info, String type, String parms);
}
