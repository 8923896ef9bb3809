/*
 * Uploads a local image as a user's avatar to OSS storage and reports the resulting CDN address. A
 * caller sets the auth params, the local file path and the user id, then calls requestCredentials.
 * OssTokenApi answers through onTokenSuccess, which builds the OSS client, fills bucketName,
 * callbackUrl and objectKey, and then runs uploadAvatar. Upload progress, the final address, or a
 * failure with code -100 go to the AvatarUpdateListener, mostly from the SDK's async callbacks.
 */
package app.net.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belbenex.lvke.utils.FileUtils;
import com.belbenex.lvke.utils.OssConfig;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class AvatarUploader implements OssTokenApi.TokenListener {

    /**
     * Request parameters passed to OssTokenApi. onTokenSuccess also reads app_id, version and
     * device from this map, so it must be set before requestCredentials.
     */
    private HashMap<String, String> authParams;

    private String localFilePath, userId, bucketName, callbackUrl;

    /**
     * Package-visible and assigned in onTokenSuccess. The success callback reads this field, not
     * the uploadAvatar parameter, when it builds the avatar address.
     */
    String objectKey = "";

    private Context appContext;
    private OSS ossClient;

    private AvatarUpdateListener avatarListener;

    public AvatarUploader(Context context, AvatarUpdateListener listener){
        appContext = context;
        avatarListener = listener;
    }

    /**
     * Starts an async put of localFile under objectKey. When the key is empty or the file does not
     * exist, it only logs a line and returns, without calling the listener. It needs ossClient and
     * bucketName, which onTokenSuccess fills in.
     */
    private void uploadAvatar(String objectKey ,final String localFile, final String userId, final String appId, final String device, final String version) {
        if(objectKey.equals("")){
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        if (!new File(localFile).exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, localFile);

        // The server callback is attached only when the token brought a callback URL. If the
        // result then carries no callback body, status below stays empty and onSuccess reports a
        // failure.
        if(callbackUrl != null){
            put.setCallbackParam(new HashMap<String, String>(){{
                put("callbackUrl", callbackUrl);
                // OSS fills ${object}, ${size}, ${mimeType} and ${imageInfo.*} itself, and fills
                // the ${x:...} placeholders from the callback vars set below, so each x: key here
                // needs a matching entry there.
                put("callbackBody", "filename=${object}&size=${size}&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}&localFile=${x:localFile}&login_uid=${x:uid}&app_id=${x:app_id}&device=${x:device}&version=${x:version}");
            }});

            put.setCallbackVars(new HashMap<String, String>(){{
                put("x:localFile",  localFile);
                put("x:uid",        userId);
                put("x:app_id",       appId);
                put("x:device",       device);
                put("x:version",      version);
            }});
        }

        // 进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplies before dividing in long arithmetic so the percent is not truncated to
                // 0. For example, 512 of 2048 bytes gives 51200/2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                avatarListener.onUploadProgress(progress);
                Log.e("Progress", "______________________"+progress);
            }
        });

        // 异步上传文件,这里是头像上传
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                String status = "";
                try {
                    // If the callback body is null or not JSON, the exception is printed and
                    // status stays empty, which falls through to the failure branch.
                    JSONObject object = new JSONObject(serverCallbackReturnBody);
                    status = object.optString("Status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only an exact "Ok" status counts as success. The address is a fixed CDN prefix,
                // then the object key, then the "!avatar_big" suffix.
                if ("Ok".equals(status)) {
                    String avatarUrl = "https://imgcdn.example/" + AvatarUploader.this.objectKey + "!avatar_big";
                    avatarListener.onAvatarUploaded(avatarUrl);
                } else {
                    avatarListener.onUploadFailed(-100, "服务器出错(OSS)，请稍后再试");
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    serviceException.toString();
                }
                avatarListener.onUploadFailed(-100, "头像上传失败");
            }
        });
    }

    public void setAuthParams(HashMap<String, String> authParams) {
        this.authParams = authParams;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void requestCredentials() {
        // The token arrives asynchronously. This object is the TokenListener, so the upload
        // continues in onTokenSuccess or ends in onTokenError.
        OssTokenApi tokenApi = new OssTokenApi(authParams, this);
        tokenApi.requestToken(102);
    }

    public void setOnUpdateAvatarListener(AvatarUpdateListener listener) {
        this.avatarListener = listener;
    }

    @Override
    public void onTokenSuccess(OSSFederationCredentialProvider credentialProvider, OssConfig ossInfo) {

        String appId = this.authParams.get("app_id");
        String version = this.authParams.get("version");
        String device = this.authParams.get("device");

        // The key is built before the upload and kept in the field so the success callback can
        // form the public address from it.
        objectKey = "biji_avatar/" + FileUtils.getFileName(this.userId, "");

        ClientConfiguration conf = OssConfig.createClientConfiguration();
        ossClient = new OSSClient(appContext, ossInfo.getAccessKeyId(), credentialProvider, conf);
        // bucketName and callbackUrl are filled here from the returned config before uploadAvatar
        // reads them, so this order must hold.
        bucketName = ossInfo.getSecurityToken();
        callbackUrl = ossInfo.getAccessKeySecret();

        // An exception thrown while starting the upload is only printed, and the listener is not
        // told.
        try {
            uploadAvatar(objectKey, this.localFilePath, this.userId, appId, device, version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenError(int tokenRequestType, String errMessage) {
        // Token errors reach the listener with the same -100 code as upload failures.
        avatarListener.onUploadFailed(-100, errMessage);
    }

    public interface AvatarUpdateListener {
        void onAvatarUploaded(String avatarAddr);
        void onUploadFailed(int uploadType, String errorMessage);
        void onUploadProgress(int progress);
    }
}
