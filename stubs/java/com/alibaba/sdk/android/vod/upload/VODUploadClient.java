// Stand-in for Aliyun VOD upload's VODUploadClient: queue files and upload them with STS
// credentials.
package com.alibaba.sdk.android.vod.upload;

public interface VODUploadClient {

    void setPartSize(long partSize);

    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
              VODUploadCallback callback);

    void addFile(String filePath, String endpoint, String bucket, String object);

    void start();
}
