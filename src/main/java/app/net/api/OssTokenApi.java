/*
 * Fetches temporary object-storage upload credentials from the diary API and passes them to a
 * TokenListener. requestToken builds the POST parameters, merges any extra parameters given at
 * construction, and enqueues the request. The response callback turns the key id, secret, security
 * token and expiration into an StsCredentialProvider. It turns the endpoint, callback URL, bucket,
 * patch id and directory into an OssConfig. A transport failure, or a reply with an empty
 * AccessKeyId, goes to onTokenError instead.
 */
package app.net.api;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.OssConfig;

import java.util.HashMap;

import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;
import app.oss.StsCredentialProvider;

import org.json.JSONObject;

public class OssTokenApi {

    private HashMap<String, String> extraParams;
    private TokenListener listener;

    public OssTokenApi(HashMap<String, String> extraParams, TokenListener listener) {
        this.extraParams = extraParams;
        this.listener = listener;
    }

    /**
     * tokenType is sent as its decimal string under "token_type". Extra parameters are merged
     * after the fixed keys, so an extra entry named method_name or token_type replaces the value
     * set here.
     */
    public void requestToken(int tokenType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "get_oss_token");
        params.put("token_type", tokenType + "");
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpRequest request = App.getInstance().getApiHelper().postRequest();
        request.setUrl(AppConfig.diaryApiUrl);
        request.setParams(params);
        request.setTag(this);
        request.enqueue(new JsonObjectCallback() {

                    @Override
                    public void onError(int code, String errorMsg) {
                        // The transport code is passed through, but the library's error message is
                        // replaced by a fixed network-error text.
                        listener.onTokenError(code, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int status, JSONObject json) {
                        String ak_id = json.optString("AccessKeyId");
                        String ak_secret = json.optString("AccessKeySecret");
                        String sec_token = json.optString("SecurityToken");
                        String expiration = json.optString("Expiration");
                        new OSSFederationToken(ak_id, ak_secret, sec_token, expiration);
                        String endpoint = json.optString("EndPointUrl");
                        String callbackUrl = json.optString("CallBackUrl");
                        String bucketName = json.optString("BucketName");
                        String patch_id = json.optString("PatchId");
                        String ossDir = json.optString("OssDir");
                        // optString yields an empty string for a missing AccessKeyId, so a reply
                        // without it reports code -1 instead of building a provider.
                        if (ak_id != null && !"".equals(ak_id)) {
                            StsCredentialProvider provider = new StsCredentialProvider(ak_id, ak_secret, sec_token, expiration);
                            OssConfig ossConfig = new OssConfig(endpoint, callbackUrl, bucketName, patch_id, ossDir);
                            listener.onTokenSuccess(provider, ossConfig);
                        } else {
                            listener.onTokenError(-1, "未验证手机号的用户无法上传照片");
                        }
                    }
                });
    }

    /**
     * Receives the outcome of requestToken. The listener is fixed at construction and is called
     * from the request callback.
     */
    public interface TokenListener {
        public void onTokenSuccess(OSSFederationCredentialProvider ossCredentialProvider,
                                   OssConfig ossConfig);

        public void onTokenError(int code, String errorMsg);

    }

}
