/*
 * Builds shared client settings for the Alibaba Cloud OSS SDK. It also holds an access key id,
 * secret, security token and endpoint exactly as passed in, read back through getters.
 */
package com.belbenex.lvke.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;

public class OssConfig {

    public static ClientConfiguration createClientConfiguration() {
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 milliseconds, that is 15 seconds each for connecting and for socket reads. At
        // most 5 requests run at once, and a failed request is retried up to 5 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(5);
        return conf;
    }

    private String accessKeyId;
    private String accessKeySecret;
    private String endpoint;
    private String securityToken;

    public OssConfig(String accessKeyId, String accessKeySecret, String securityToken, String expiration, String endpoint) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.endpoint = endpoint;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
