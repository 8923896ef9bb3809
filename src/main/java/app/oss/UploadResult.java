/*
 * Holds the OSS PutObjectResult of a finished upload; UploadNotifier.sendResult sends it to the
 * handler as message 3.
 */
package app.oss;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class UploadResult {
    private PutObjectResult result;

    public PutObjectResult getResult() {
        return result;
    }

    public void setResult(PutObjectResult result) {
        this.result = result;
    }

    public void setKey(String key){

    }
    public void setPath(String path){

    }
}
