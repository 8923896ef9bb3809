/*
 * Gives the OSS SDK fixed STS credentials passed in at construction. Each getFederationToken call
 * wraps the same key id, secret, security token and expiration in a new token, and nothing here
 * refreshes them once the expiration passes.
 */
package app.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public class StsCredentialProvider extends OSSFederationCredentialProvider {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public StsCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return  new OSSFederationToken(accessKeyId,accessKeySecret,securityToken,expiration);
    }
}
