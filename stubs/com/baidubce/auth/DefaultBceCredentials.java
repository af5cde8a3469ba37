// Stand-in for the BCE client's access key pair; the BOS stand-in checks no signature.
package com.baidubce.auth;

public class DefaultBceCredentials {
    private final String accessKeyId;
    private final String secretKey;

    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }
}
